/*
 * Adds entry to the list only when SystemCompat.INSTANCE.isApi30Plus() returns false; otherwise
 * the call changes nothing.
 */
package app.util;

import java.util.List;

public abstract class MessageListUtil {
    public static final void addEntry(List list, String entry) {
        addEntryIfAllowed(list, entry);
    }

    private static final void addEntryIfAllowed(List list, String entry) {
        if (!SystemCompat.INSTANCE.isApi30Plus())
            list.add(entry);
    }
}
