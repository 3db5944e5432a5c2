package app.link;

import android.net.Uri;

import app.linkerror.LinkFormatException;

/**
 * Reads the link an intent was started with.
 */
public abstract class LinkParser {

    /**
     * A link needs a scheme and something after it; anything else is refused.
     */
    public static Uri parse(String link) throws LinkFormatException {
        Uri uri = Uri.parse(link);
        if (uri.getScheme() == null || uri.getSchemeSpecificPart() == null
                || uri.getSchemeSpecificPart().isEmpty()) {
            throw new LinkFormatException("Not a link: " + link);
        }
        return uri;
    }
}
