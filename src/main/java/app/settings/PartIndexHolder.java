package app.settings;

/**
 * The route option (part) index the app plans and guides with, shared by the route screens and settings.
 */
public abstract class PartIndexHolder {
    private static int partIndex;

    public static int getPartIndex() {
        return partIndex;
    }

    public static void setPartIndex(int index) {
        partIndex = index;
    }
}
