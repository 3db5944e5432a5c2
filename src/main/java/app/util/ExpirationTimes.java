/*
 * Turns one fixed date-time string into an epoch-millisecond value that callers read through a
 * static getter.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a fixed expiry time.
 */
public final class ExpirationTimes {
    public static final ExpirationTimes INSTANCE = new ExpirationTimes();

    private ExpirationTimes() {}

    public final static long getExpiryTime() {
        // Locale.TAIWAN sets only the locale, not the time zone, so parsing uses the device's
        // default zone and the returned instant shifts with it.
        SimpleDateFormat formattr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        String result = null;
        try {
            Date date = formattr.parse("2024-05-07 23:59:59");
            result = String.valueOf(date.getTime());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        return Long.parseLong(result);
    }
}
