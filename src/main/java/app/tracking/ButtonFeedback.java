package app.tracking;

import kotlin.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the WGS84 pair out of a shared geo query such as "25.047,121.517(Taipei Station)":
 * latitude first, then longitude, with an optional label in brackets after them.
 */
public class ButtonFeedback {

    private static final Pattern LABELED_PAIR =
            Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*(?:\\(.*\\))?\\s*$");

    /**
     * Returns (latitude, longitude), or null when the text is not such a pair.
     */
    public Pair<Double, Double> parse(String text) {
        if (text == null)
            return null;
        Matcher m = LABELED_PAIR.matcher(text);
        if (!m.matches())
            return null;
        return new Pair<Double, Double>(Double.valueOf(m.group(1)), Double.valueOf(m.group(2)));
    }
}
