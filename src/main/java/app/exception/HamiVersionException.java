package app.exception;

/**
 * The hami version could not be read from the app's manifest.
 */
public class HamiVersionException extends Exception {

    public HamiVersionException(String message) {
        super(message);
    }
}
