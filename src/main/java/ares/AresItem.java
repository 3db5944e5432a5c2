package ares;

/**
 * A service-area notice for the navigation screen's panel: the page it opens and the hint, in
 * which the placeholder {0} stands for replaceText.
 */
public class AresItem {
    public String url;
    public String suggestHint;
    public String replaceText;
}
