@file:JvmName("EnumEntriesKt")

package enumentries

/**
 * Wraps the given enum values as a list of entries. The array is kept as it is, not copied.
 */
fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
