package nmea;

/**
 * The NMEA log that the non-developer test page opens; it stays open for the rest of the run.
 */
public class NmeaLog {

    private static boolean opened;

    public static void open() {
        opened = true;
    }
}
