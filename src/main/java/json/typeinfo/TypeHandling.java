/*
 * Three type-handling modes, with their entries cached in an EnumEntries list.
 */
package json.typeinfo;

import enumentries.EnumEntries;
import enumentries.EnumEntriesKt;

public enum TypeHandling {
    NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
