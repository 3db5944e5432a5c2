/*
 * Turns user-typed coordinate text into Coordinate objects in micro-degrees (degrees × 1,000,000
 * as an int) with a display label. Each parser first cuts its input down to digits and dots with
 * extractNumeric, or to letters, digits and dots for code input. It then parses and converts the
 * text. It returns null when the text is empty, fails to parse, or lies outside the accepted
 * window of longitude 118–124 or latitude 21–27. Exceptions are printed and turned into null, so
 * callers only need a null check.
 */
package app.util;

import com.tortafen.jni.Coordinate;

import java.util.HashMap;

public abstract class CoordinateParser {
    /**
     * Maps four tab keys to the indices 0 to 3; the table is public, static and mutable, and is
     * filled once when the class loads.
     */
    public static HashMap coordinateTypes = new HashMap();

    static {
        coordinateTypes.put("tab_wgs84deg", Integer.valueOf(0));
        coordinateTypes.put("tab_wgs84deg_min_sec", Integer.valueOf(1));
        coordinateTypes.put("tab_twd67", Integer.valueOf(2));
        coordinateTypes.put("tab_pole_id", Integer.valueOf(3));
    }

    /**
     * x and y are read as floats and rounded to the nearest integer by adding 0.5 and truncating,
     * so 250000.6 becomes 250001; the two integers then go to CoordinateConverter.toCoordinate.
     */
    public static Coordinate parseCoordinatePair(String x, String y) {
        x = extractNumeric(x);
        y = extractNumeric(y);
        if (x.equals("") || y.equals("")) {
            return null;
        }
        try {
            Coordinate temp = CoordinateConverter.toCoordinate((int) (Float.parseFloat(x) + 0.5f), (int) (Float.parseFloat(y) + 0.5f));
            // Results beyond 180 degrees of longitude or 90 degrees of latitude, measured in
            // micro-degrees, are rejected.
            if (temp.lon > 180000000 || temp.lat > 90000000) {
                return null;
            }
            temp.name = x + "," + y;
            // The division is integer, so whole degrees are compared: 121,500,000 gives 121 and
            // passes, while 118,900,000 gives 118 and falls through to the latitude test. The pair
            // is kept if either the longitude or the latitude lies inside its window.
            if (118.0d < ((double) (temp.lon / 1000000)) && ((double) (temp.lon / 1000000)) < 124.0d) {
                return new Coordinate(temp.lon, temp.lat, ((float) temp.lon) / 1000000.0f + "°," + ((float) temp.lat) / 1000000.0f + "°");
            } else if (21.0d >= ((double) (temp.lat / 1000000)) || ((double) (temp.lat / 1000000)) >= 27.0d) {
                return null;
            } else {
                return new Coordinate(temp.lon, temp.lat, ((float) temp.lon) / 1000000.0f + "°," + ((float) temp.lat) / 1000000.0f + "°");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * d1/m1/s1 are the longitude's degrees, minutes and seconds, and d2/m2/s2 are the latitude's;
     * all six must keep some digits after cleaning.
     */
    public static Coordinate parseDmsPair(String d1, String m1, String s1, String d2, String m2, String s2) {
        d1 = extractNumeric(d1);
        m1 = extractNumeric(m1);
        s1 = extractNumeric(s1);
        d2 = extractNumeric(d2);
        m2 = extractNumeric(m2);
        s2 = extractNumeric(s2);
        if (d1.equals("") || m1.equals("") || s1.equals("") || d2.equals("") || m2.equals("") || s2.equals("")) {
            return null;
        }
        try {
            // 121°30'36" gives 121 + 30/60 + 36/3600 = 121.51, which is stored below as 121510000.
            double lon = Double.parseDouble(d1.trim()) + Double.parseDouble(m1.trim()) / 60.0d + Double.parseDouble(s1.trim()) / 3600.0d;
            double lat = Double.parseDouble(d2.trim()) + Double.parseDouble(m2.trim()) / 60.0d + Double.parseDouble(s2.trim()) / 3600.0d;
            // Returns null only when both the longitude and the latitude are outside their
            // windows; one value in range is enough to keep the pair.
            if ((118.0d >= lon || lon >= 124.0d) && (21.0d >= lat || lat >= 27.0d)) {
                return null;
            }
            // The int cast truncates toward zero, which drops any fraction of a micro-degree.
            return new Coordinate((int) (lon * 1000000.0d), (int) (lat * 1000000.0d), d1 + "°" + m1 + "'" + s1 + "\"," + d2 + "°" + m2 + "'" + s2 + "\"");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * True when either the longitude or the latitude lies strictly inside its window; the bounds
     * themselves do not count.
     */
    public static boolean isInTaiwanRange(double lat, double lon) {
        return (118.0d < lon && lon < 124.0d) || (21.0d < lat && lat < 27.0d);
    }

    /**
     * Keeps only the characters 0-9 and '.', in their original order, so "E121.5°" becomes "121.5"
     * and "-3" becomes "3". A string with none of them yields "", and a null source throws.
     */
    public static String extractNumeric(String source) {
        String r = "";
        for (char ch : source.toCharArray()) {
            if (Character.toString(ch).matches("[0-9.]")) {
                r = r.concat(Character.toString(ch));
            }
        }
        return r;
    }

    public static String extractAlphanumeric(String source) {
        String r = "";
        for (char ch : source.toCharArray()) {
            if (Character.toString(ch).matches("[a-zA-Z0-9.]")) {
                r = r.concat(Character.toString(ch));
            }
        }
        return r;
    }

    /**
     * The length limit of 9 to 11 applies to the raw text, before spaces and other symbols are
     * stripped. The cleaned, upper-cased text is both the input to parseTwd97 and the coordinate's
     * name.
     */
    public static Coordinate parseCodeCoordinate(String text) {
        if (text == null || text.length() < 9 || text.length() > 11) {
            return null;
        }
        text = extractAlphanumeric(text);
        Coordinate coord = CoordinateConverter.parseTwd97(text.toUpperCase());
        if (coord == null) {
            return null;
        }
        coord.name = text.toUpperCase();
        return coord;
    }

    /**
     * x1 is taken as the longitude and x2 as the latitude, both in decimal degrees. Text such as
     * "1.2.3" fails Double.parseDouble, and the catch returns null.
     */
    public static Coordinate parseDecimalPair(String x1, String x2) {
        x1 = extractNumeric(x1);
        x2 = extractNumeric(x2);
        if (x1 == null || x1.equals("") || x2 == null || x2.equals("")) {
            return null;
        }
        try {
            double lon = Double.parseDouble(x1.trim());
            double lat = Double.parseDouble(x2.trim());
            if ((118.0d >= lon || lon >= 124.0d) && (21.0d >= lat || lat >= 27.0d)) {
                return null;
            }
            return new Coordinate((int) (lon * 1000000.0d), (int) (lat * 1000000.0d), x1 + "°," + x2 + "°");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
