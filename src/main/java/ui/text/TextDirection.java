/*
 * Left-to-right and right-to-left text directions, with entries cached.
 */
package ui.text;

import enumentries.EnumEntries;
import enumentries.EnumEntriesKt;

public enum TextDirection {
    Ltr,
    Rtl;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
