/*
 * Parses one batch of NMEA text lines into an android Location and keeps a shared satellite list,
 * all in static state. parseNmea walks the batch and strips each accepted line at its '*' marker.
 * It then splits the line on commas and dispatches on its prefix. GGA gives altitude, GSA records
 * satellite ids and an accuracy value, RMC gives validity, time, position, speed and bearing, and
 * GSV rebuilds the satellite list. GSA state lasts across calls, so a later RMC or GSV may use ids
 * and accuracy from an earlier batch. resetSatellites must run before any GSV line is parsed,
 * because the list starts as null.
 */
package app.util;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

public abstract class GpsNmeaParser {

   /**
    * Holds the twelve ids from fields 3 to 14 of the last GSA line that had more than 14 fields.
    * GSV parsing checks each PRN against these to mark it as used in the fix. Slots keep their old
    * values when a shorter GSA line arrives.
    */
   private static String[] satelliteIds = new String[12];
   /**
    * Filled from GSV lines: cleared by a GSV line numbered 1 and appended for each satellite group
    * after that. It is null until resetSatellites is called.
    */
   public static List satellites;

   /**
    * Set from the first digit of field 1 of a GSV line numbered 1. The digits 1, 2, 3 and 4 give
    * 31, 63, 127 and -1, each equal to the OR of the GGA, RMC, GSA and VTG bits plus one GSV bit
    * per message. For example, 63 = 1|2|4|8|16|32. Any other digit leaves it unchanged.
    */
   private static byte satelliteBits;
   /**
    * Bit set of sentence types seen: 1 GGA, 2 RMC, 4 GSA, 8 VTG, and 16, 32, 64, 128 for GSV
    * messages 1 to 4. It is cleared at the start of each parseNmea call and again by GSV message
    * 1, which drops the bits of lines earlier in the same batch.
    */
   private static byte sentenceFlags;
   /**
    * Latches on the first active RMC, so the status listener gets the first-fix event only once;
    * nothing shown clears it.
    */
   private static boolean gpsFixed;
   /**
    * True only if the current call saw at least one RMC line with an 'A' in field 2; read through
    * isValid.
    */
   static boolean valid;
   private static int byteCount;
   private static boolean sentenceSeen;
   private static boolean ggaReceived;
   /**
    * Metres reported as Location accuracy. Each GSA line resets it to 50, then replaces it with
    * field 16 times ten when that field is present, so later RMC lines inherit whatever the last
    * GSA left.
    */
   private static float accuracy = 50 ;

   private static LocationListener listener;
   private static GpsStatus.Listener statusListener;

   /**
    * Blank or unparseable fields become 0 through the parse helpers, so a satellite is always
    * built even from an incomplete group.
    */
   private static com.tortafen.widget.SatelliteInfo buildSatellite(String elevationText, String azimuth, String snr, String prnText, boolean usedInFix) {
      float elevation = parseFloat(elevationText);
      float azimuthValue = parseFloat(azimuth);
      float snrValue = parseFloat(snr);
      int prn = parseInt(prnText);
      return new com.tortafen.widget.SatelliteInfo(prn, elevation, azimuthValue, snrValue, usedInFix);
   }

   public static boolean isValid() {
      return valid;
   }

   public static void resetSatellites() {
      satellites = new ArrayList<com.tortafen.widget.SatelliteInfo>();
   }

   /**
    * Returns 0.0 for null, empty or unparseable text and prints the stack trace, so a missing
    * field reads as zero instead of failing the line.
    */
   private static double parseDouble(String text) {
      double value = 0.0;
      if(text != null && !text.isEmpty()) {
         try {
            value = Double.parseDouble(text);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return value;
   }

   /**
    * Same zero-on-failure rule as parseDouble; used for GSV numbers and for RMC speed and bearing.
    */
   private static float parseFloat(String text) {
      float value = 0.0F;
      if(text != null && !text.isEmpty()) {
         try {
            value = Float.valueOf(text);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return value;
   }

   /**
    * Same zero-on-failure rule, so a PRN of 0 means the field was blank or not an integer.
    */
   private static int parseInt(String text) {
      int value = 0;
      if(text != null && !text.isEmpty()) {
         try {
            value = Integer.parseInt(text);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return value;
   }

   /**
    * Returns a new Location on every call, filled only by the lines that parse. It is returned
    * even when no active RMC was seen, so callers check isValid. A non-zero fixTime replaces the
    * time parsed from RMC.
    */
   public static Location parseNmea(long fixTime, String[] sentences, String provider) {
      Location location = new Location(provider);

      try {
         // Clearing these here makes valid and the flags describe only this batch.
         sentenceFlags = 0;
         valid = false;
         byte[] buffer = new byte['\u0400'];

         for(int i = 0; i < sentences.length; ++i) {

            String sentence = sentences[i];

            // Only lines starting with one of the five GP prefixes are handled; all others are
            // skipped without effect.
            if(NmeaUtils.isNmeaSentence(sentence)) {
               sentenceSeen = true;

               // The labelled blocks let each branch exit early: break handled ends work on this
               // line, and break noChecksum jumps to the raw byte copy after the block.
               handled: {
                  try {
                     noChecksum: {
                        // '*' marks the start of the checksum
                        int starIndex = sentence.indexOf(42);
                        // A line without '*' is not parsed at all; control goes to the byte copy
                        // below.
                        if(starIndex < 0) {
                           break noChecksum;
                        }

                        byteCount = 0;
                        // Cutting at '*' keeps the checksum out of the last field. String.split
                        // also drops trailing empty fields, so arrays are shorter when a line ends
                        // with blanks, which the length checks below depend on.
                        String body = sentence.substring(0, starIndex);
                        if(body.startsWith("$GPGGA")) {
                           sentenceFlags = (byte)(sentenceFlags | 1);
                           ggaReceived = true;
                           if(statusListener != null) {
                              statusListener.onGpsStatusChanged(1);
                           }

                           String[] gga_array = body.split(",");
                           // Altitude is read from field 9; a short line or blank field gives 0.0.
                           double altitude = parseDouble(gga_array.length > 9 ? gga_array[9] : "");
                           location.setAltitude(altitude);
                        } else if(body.startsWith("$GPGSA")) {
                           sentenceFlags = (byte)(sentenceFlags | 4);

                           String[] gsa_array = body.split(",");
                           // All twelve ids are copied only when the line has at least 15 fields.
                           // Blank ids stay as empty strings, which never match in numbersEqual.
                           if(gsa_array.length > 14) {
                              for (int j = 0; j < 12; j++) {
                                 satelliteIds[j] = gsa_array[j + 3];
                              }
                           }

                           accuracy = 50;
                           // For example, field 16 "1.2" gives accuracy 12. Non-numeric text
                           // throws NumberFormatException, which is caught below; that ends this
                           // line with accuracy left at 50.
                           if(gsa_array.length >= 17) {
                              String hdop = gsa_array[16];
                              if(hdop != null && hdop.length() > 0) {
                                 accuracy = Float.valueOf(hdop) * 10;
                              }
                           }

                        } else if(body.startsWith("$GPRMC")) {
                            sentenceFlags = (byte)(sentenceFlags | 2);

                            String[] rmc_array = body.split(",");
                            // Lines with fewer than ten fields, or whose field 2 lacks 'A', leave
                            // both the location and valid untouched.
                            if(rmc_array.length < 10 || !rmc_array[2].contains("A")) {
                               break handled;
                            }

                            valid = true;
                            // Notifies only on the first fix seen since the class loaded.
                            if(!gpsFixed) {
                               GpsStatus.Listener listener = statusListener;

                               gpsFixed = true;
                               if(listener != null) {
                                  statusListener.onGpsStatusChanged(3);
                               }
                            }

                            try {
                               // Time needs both field 1 and field 9; without them the location
                               // keeps its default time.
                               if(rmc_array[1].length() > 0 && rmc_array[9].length() > 0) {
                                  if(fixTime != 0L) {
                                     location.setTime(fixTime);
                                  } else {
                                     String timeText;
                                     String dateText;
                                     // Drops fractional seconds, so "083015.50" becomes "083015".
                                     if(rmc_array[1].indexOf(".") > 0) {
                                        timeText = rmc_array[1].substring(0, rmc_array[1].indexOf("."));
                                     } else {
                                        timeText = rmc_array[1];
                                     }
                                     dateText = rmc_array[9];
                                     Time utcTime = new Time("UTC");
                                     // Time.set takes second, minute, hour, day, month and year.
                                     // Seconds above 59 are clamped to 59, the month is made
                                     // zero-based, and the two-digit year is added to 2000. For
                                     // "083015" this gives 08:30:15 UTC; toMillis(true) ignores
                                     // daylight saving.
                                     utcTime.set(Integer.parseInt(timeText.substring(4, 6)) > 59?59:Integer.parseInt(timeText.substring(4, 6)), Integer.parseInt(timeText.substring(2, 4)), Integer.parseInt(timeText.substring(0, 2)), Integer.parseInt(dateText.substring(0, 2)), Integer.parseInt(dateText.substring(2, 4)) - 1, Integer.parseInt(dateText.substring(4, 6)) + 2000);
                                     location.setTime(utcTime.toMillis(true));
                                  }
                               }

                              if(rmc_array[3].length() > 0) {
                                 location.setLatitude(NmeaUtils.parseCoordinate(rmc_array[3], rmc_array[4]));
                              }

                              if(rmc_array[5].length() > 0) {
                                 location.setLongitude(NmeaUtils.parseCoordinate(rmc_array[5], rmc_array[6]));
                              }

                              // Speed is given in knots
                              if(rmc_array[7].length() > 0) {
                                 // 0.5144 converts knots to metres per second, so 10 knots becomes
                                 // 5.144.
                                 location.setSpeed(parseFloat(rmc_array[7]) * 0.5144F);
                              }

                              if(rmc_array[8].length() > 0) {
                                 location.setBearing(parseFloat(rmc_array[8]));
                              }

                              // Uses the accuracy from the latest GSA, which may come from an
                              // earlier batch if this one had none before the RMC.
                              location.setAccuracy(accuracy);
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }

                        } else if(body.startsWith("$GPVTG")) {
                           sentenceFlags = (byte)(sentenceFlags | 8);
                        } else if(body.startsWith("$GPGSV")) {
                           String[] gsv_array = body.split(",");
                           // Field 2 is the message number within the GSV group and field 1 the
                           // total. Only the first character of each is inspected. An empty field
                           // 2 throws an exception that the per-line handlers do not catch, which
                           // aborts the rest of the batch.
                           String message_index = gsv_array[2];
                           switch(message_index.charAt(0)) {
                              // 49 to 52 are the characters '1' to '4'. Message 1 starts a new
                              // group by clearing the flags and the satellite list, which throws
                              // if resetSatellites has not been called.
                              case 49:
                                 sentenceFlags = 0;
                                 switch(gsv_array[1].charAt(0)) {
                                    case 49:
                                       satelliteBits = 31;
                                       break;
                                    case 50:
                                       satelliteBits = 63;
                                       break;
                                    case 51:
                                       satelliteBits = 127;
                                       break;
                                    case 52:
                                       satelliteBits = -1;
                                       break;
                                    default:
                                       break;
                                 }

                                 satellites.clear();
                                 sentenceFlags = (byte)(sentenceFlags | 16);
                                 break;
                              case 50:
                                 sentenceFlags = (byte)(sentenceFlags | 32);
                                 break;
                              case 51:
                                 sentenceFlags = (byte)(sentenceFlags | 64);
                                 break;
                              case 52:
                                 sentenceFlags = (byte)(sentenceFlags | 128);
                           }

                           // Satellites come in groups of four fields starting at field 4. Within
                           // a group, the code takes the PRN from the first field, azimuth from
                           // the second, SNR from the third and elevation from the fourth.
                           if(gsv_array.length > 4) {
                               String satelliteId;
                               boolean isUsedFix = false;

                               // Used-in-fix is true when the PRN matches any stored GSA id
                               // numerically, so "07" matches "7".
                               for(int j = 0; j < 12; ++j) {
                                 satelliteId = satelliteIds[j];
                                 if(satelliteId != null && NmeaUtils.isSameNumber(gsv_array[4], satelliteId)) {
                                    isUsedFix = true;
                                    break;
                                 }
                              }


                               // The first group is added only when its fourth field exists.
                               // Because split drops trailing blanks, a last group ending in a
                               // blank field is skipped.
                               if(gsv_array.length > 7) {
                                  satellites.add(buildSatellite(gsv_array[7], gsv_array[5], gsv_array[6], gsv_array[4], isUsedFix));
                              }

                              // The later groups need only their first three fields; a missing
                              // fourth field leaves elevation at 0.
                              if(gsv_array.length > 10) {

                                  isUsedFix = false;
                                  for (int j = 0; j < 12; ++j) {
                                     satelliteId = satelliteIds[j];
                                     if (satelliteId != null && NmeaUtils.isSameNumber(gsv_array[8], satelliteId)) {
                                       isUsedFix = true;
                                       break;
                                     }
                                  }
                                  float elevation = 0f;
                                  if (gsv_array.length > 11) {
                                     elevation  = (float) parseFloat(gsv_array[11]);
                                  }

                                  float azimuth = parseFloat(gsv_array[9]);
                                  float snr = parseFloat(gsv_array[10]);
                                  int prnNumber = parseInt(gsv_array[8]);

                                  com.tortafen.widget.SatelliteInfo sat =
                                         new com.tortafen.widget.SatelliteInfo(prnNumber, elevation, azimuth, snr, isUsedFix);

                                     satellites.add(sat);

                              }

                               if(gsv_array.length > 14) {
                                   isUsedFix = false;

                                   for(int j = 0; j < 12; ++j) {
                                       satelliteId = satelliteIds[j];
                                       if(satelliteId != null && NmeaUtils.isSameNumber(gsv_array[12], satelliteId)) {
                                           isUsedFix = true;
                                           break;
                                       }
                                   }

                                   float elevation = 0f;
                                   if (gsv_array.length > 15) {
                                       elevation  = (float) parseFloat(gsv_array[15]);
                                   }

                                   float azimuth = parseFloat(gsv_array[13]);
                                   float snr = parseFloat(gsv_array[14]);
                                   int prnNumber = parseInt(gsv_array[12]);

                                   com.tortafen.widget.SatelliteInfo sat =
                                           new com.tortafen.widget.SatelliteInfo(prnNumber, elevation, azimuth, snr, isUsedFix);

                                   satellites.add(sat);

                               }

                               if(gsv_array.length > 18) {
                                   isUsedFix = false;

                                   for(int j = 0; j < 12; ++j) {
                                       satelliteId = satelliteIds[j];
                                       if(satelliteId != null && NmeaUtils.isSameNumber(gsv_array[16], satelliteId)) {
                                           isUsedFix = true;
                                           break;
                                       }
                                   }

                                   float elevation = 0f;
                                   if (gsv_array.length > 19) {
                                       elevation  = (float) parseFloat(gsv_array[19]);
                                   }

                                   float azimuth = parseFloat(gsv_array[17]);
                                   float snr = parseFloat(gsv_array[18]);
                                   int prnNumber = parseInt(gsv_array[16]);

                                   com.tortafen.widget.SatelliteInfo sat =
                                           new com.tortafen.widget.SatelliteInfo(prnNumber, elevation, azimuth, snr, isUsedFix);

                                   satellites.add(sat);

                               }

                           }

                           String lastMessage = gsv_array[2];
                           String messageIndex = gsv_array[1];


                           // Fires the status callback when fields 2 and 1 parse to the same
                           // number, which is the last message of the group.
                           if(parseInt(lastMessage) == parseInt(messageIndex) && statusListener != null) {
                              statusListener.onGpsStatusChanged(4);
                           }
                        }
                         break handled;
                     }

                     // No checksum delimiter: keep the raw sentence bytes
                     sentence.getBytes(0, byteCount = sentence.length(), buffer, 0);
                  } catch (ArrayIndexOutOfBoundsException ex) {
                     // Index and number errors end only the current line. Any other exception
                     // reaches the outer catch, which skips the rest of the batch and the location
                     // callback.
                     ex.printStackTrace();
                  } catch (NumberFormatException ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }

         // The listener gets the location only when an active RMC was seen in this batch.
         if(valid) {
            LocationListener locationListener;
            if((locationListener = listener) != null) {
               locationListener.onLocationChanged(location);
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return location;
   }

   static abstract class NmeaUtils {

      /**
       * Compares two PRN strings as integers; see numbersEqual for the cases that give false.
       */
      static boolean isSameNumber(String first, String second) {
         return numbersEqual(first, second);
      }

      // NMEA coordinates are given as (d)ddmm.mmmm plus a hemisphere letter
      public static double parseCoordinate(String value, String hemisphere) {
         // Example: "4807.038" with "N" gives 48 degrees and 7.038 minutes, so 48 + 7/60 +
         // 0.038/60 ≈ 48.1173. With "S" or "W" the result is negative. Non-numeric text throws
         // NumberFormatException.
         double raw = Double.parseDouble(value);
         int degrees = (int)(raw / 100.0D);
         double minutes = raw - (double)(100 * degrees);
         int wholeMinutes = (int)minutes;
         minutes = (double)degrees + (double)wholeMinutes / 60.0D + (minutes - (double)wholeMinutes) / 60.0D;
         if(hemisphere.indexOf("W") > -1 || hemisphere.indexOf("S") > -1) {
            minutes = 0.0D - minutes;
         }

         return minutes;
      }

      /**
       * Returns false when either string is null or empty or either fails to parse as an int;
       * otherwise it compares integer values, ignoring leading zeros.
       */
      private static boolean numbersEqual(String first, String second) {
         boolean equal = false;
         if(first != null) {
            try {
               if (first.length() > 0 && second != null && second.length() > 0) {
                  int firstValue = Integer.parseInt(first);
                  int secondValue = Integer.parseInt(second);
                  if (firstValue == secondValue) {
                     equal = true;
                  }
                  return equal;
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

         return false;
      }

      public static boolean isNmeaSentence(String sentence) {
         // A case-sensitive prefix test, so lines from other talkers or of other types return
         // false.
         String[] prefixes = new String[]{"$GPGGA", "$GPGSA", "$GPRMC", "$GPVTG", "$GPGSV"};
         boolean matches = false;
         if(sentence != null && sentence.length() > 0) {
            int count = prefixes.length;

            for(int index = 0; index < count; ++index) {
               if(sentence.startsWith(prefixes[index])) {
                  matches = true;
                  break;
               }
            }
         }

         return matches;
      }
   }
}
