package app.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Format related utility.
 * 
 * For locale specific formatting, you should use java.text.Format (SimpleDateFormat, MessageFormat)
 * or android.text.format (DateUtils, DateFormat).
 */
public abstract class FormatUtils {
    /**
     * Format the distance in SI for easy reading.
     *
     * @param dist the distance in meters.
     * @return the formatted string of the input distance.
     */
	public static String formatDistance(int dist) {
		String result = "";
		
	    float distInKm = dist/1000f;

	    // Under 1 km the result is whole meters, e.g. 850 gives " 850m". Under 100 km it has one
	    // decimal, e.g. 12345 gives "12.3km", and 99960 rounds to "100.0km". Otherwise it is whole
	    // km, e.g. 150000 gives " 150km". Width pads to 4 characters, and the decimal separator
	    // follows the default locale.
	    if (distInKm < 1) {
	    	result = String.format("%4.0f", distInKm * 1000f);
	    	result += "m";
	    } else if (distInKm < 100) {
	    	result = String.format("%4.1f", distInKm);
	    	result += "km";
	    } else if (distInKm >= 100) {
			result = String.format("%4.0f", distInKm);
			result += "km";
		}
        return result;
    }

    public static String formatYearMonthDay(int year, int month, int date) {
        // month is zero-based, so 0 prints as 1月. parseYearMonthDay subtracts the 1 again.
        return year + "年" + (month + 1) + "月" + date + "日";
    }

    /**
     * Format date and time
     *
     * @param timestamp  Last Modified Time (Acture receive time, 2013/07/08 08:03:01)
     * @param setTimeZoneGMT  GMT time zone
     * @return date and time string (Acture receive time, 2013/07/08 08:03:01)
     */
    public static String formatDateTime(long timestamp, boolean setTimeZoneGMT) {
        String dateDigits;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        TimeZone tzone = TimeZone.getTimeZone("GMT");
        // timestamp is in seconds. Without the GMT flag, the default time zone applies.
        Date compDate = new Date(timestamp * 1000);
        if (setTimeZoneGMT) {
          dateFormatter.setTimeZone(tzone);
        }
        dateDigits = dateFormatter.format(compDate);
        return dateDigits;
    }

    /**
     * Format date and time in the Taipei time zone.
     *
     * @param _time  Last Modified Time (Acture receive time, 2013/07/08 08:03:01)
     * @return date and time string (Acture receive time, 2013/07/08 08:03:01)
     */
    public static String formatDateTimeTaipei(long _time) {
        String date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        TimeZone tzone = TimeZone.getTimeZone("Asia/Taipei");

        // Input is in seconds. Formatting uses the Taipei time zone.
        Date compDate = new Date(_time * 1000);
        dateFormat.setTimeZone(tzone);
        date = dateFormat.format(compDate);
        return date;
    }

    /**
     * Format date
     *
     * @param _time  Last Modified Time (Acture receive time, 2013/07/08)
     * @return date string (Acture receive time, 2013/07/08)
     */
    public static String formatDate(long _time) {
        String date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        TimeZone tzone = TimeZone.getTimeZone("UTC");

        Date compDate = new Date(_time * 1000);
        // Input is in seconds and always formatted in UTC.
        dateFormat.setTimeZone(tzone);
        date = dateFormat.format(compDate);
        return date;
    }

    /**
     * Format milliseconds to date and time
     *
     * @param _time  Last Modified Time (Acture receive time, 2013-07-10 21:29:33)
     * @param _setTimeZoneGMT  GMT time zone
     * @return date and time string(Acture receive time, 2013-07-10 21:29:33)
     */
    public static String formatDateTimeSeconds(long _time, boolean _setTimeZoneGMT) {
        String date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzone = TimeZone.getTimeZone("GMT");
        // Unlike the other formatters, this input is already in milliseconds.
        Date compDate = new Date(_time);
        if (_setTimeZoneGMT == true) {
            dateFormat.setTimeZone(tzone);
        }
        date = dateFormat.format(compDate);
        return date;
    }

    public static String formatDayWithOffset(long timestamp, boolean setTimeZoneGMT) {
        String date;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone tzone = TimeZone.getTimeZone("GMT");
        long eightHours = 28800; // 8*60*60
        // With the GMT flag this gives the calendar day at UTC+8, e.g. 16:00 UTC becomes the next
        // day. Without the flag, the shift adds to the default zone's offset.
        Date compDate = new Date((timestamp + eightHours) * 1000);
        if (setTimeZoneGMT) {
          dateFormat.setTimeZone(tzone);
        }
        date = dateFormat.format(compDate);
        return date;
    }

    /**
     * Format coordinates
     *
     * @param lng longitude
     * @param lat latitude
     * @return the string of the geo position
     */
    public static String formatCoordinates(double lng, double lat) {
        // Always six decimals with an unpadded integer part. For example, 121.5 gives "121.500000"
        // and 0.5 gives ".500000".
        NumberFormat format = new DecimalFormat("###.000000");
        return "E " + format.format(lng) + ", N " + format.format(lat);
    }

    /**
     * Check whether the string is empty after removing spaces and line breaks.
     *
     * @param query  query string
     * @return true if the string is null or holds only spaces and line breaks
     */
    public static boolean isBlank(String query) {
        if (query == null) return true;
        // Only spaces, \n and \r are removed, so a string holding a tab is not blank.
        query = query.replace(" ", "");
        query = query.replace("\n", "");
        query = query.replace("\r", "");

        return query.length() == 0;
    }

    public static int[] parseYearMonthDay(String ymdStr) {
        int year;
        int month;
        int day;

        int[] currentDate;
        currentDate = new int[3];

        // Expects the form "10年3月4日", which returns {10, 2, 4} with a zero-based month. Missing
        // parts throw ArrayIndexOutOfBoundsException, non-digits throw NumberFormatException, and
        // null throws NullPointerException.
        ymdStr = ymdStr.replace("年", ",");
        ymdStr = ymdStr.replace("月", ",");
        ymdStr = ymdStr.replace("日", ",");

        String[] parts = ymdStr.split(",");

        year = Integer.valueOf(parts[0]);
        month = Integer.valueOf(parts[1]) - 1;
        day = Integer.valueOf(parts[2]);

        currentDate[0] = year;
        currentDate[1] = month;
        currentDate[2] = day;

        return currentDate;
    }
}
