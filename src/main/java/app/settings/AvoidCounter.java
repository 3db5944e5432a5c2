/*
 * Holds a single static integer that callers read and overwrite directly.
 */
package app.settings;

public abstract class AvoidCounter {

    private static int count=0;

    public static int getCount () {
        return count;
    }

    public static void setCount (int input) {
        count = input;
    }
}
