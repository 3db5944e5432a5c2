package app.linkerror;

/**
 * Thrown when a link given to the app cannot be read.
 */
public class LinkFormatException extends Exception {

    public LinkFormatException(String message) {
        super(message);
    }
}
