package enumentries

import java.io.Serializable

/**
 * Holds enum constants in ordinal order, each once, so lookups use the ordinal as the index
 * instead of scanning.
 */
internal class EnumEntriesList<E : Enum<E>>(private val entries: Array<E>) : AbstractList<E>(), EnumEntries<E>, Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): E {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    // Entries are stored in ordinal order, so an entry's index is its ordinal.
    fun indexOfEntry(element: E): Int {
        val ord = element.ordinal
        // An ordinal past the array end gives null rather than throwing, so a constant not held
        // here yields -1.
        return if (entries.getOrNull(ord) == element) ord else -1
    }

    override fun indexOf(element: E): Int = indexOfEntry(element)

    // Each entry occurs once, so its last index is its first one.
    fun lastIndexOfEntry(element: E): Int =
        indexOf(element)

    override fun lastIndexOf(element: E): Int = lastIndexOfEntry(element)

    override fun contains(element: E): Boolean = containsEntry(element)

    fun containsEntry(element: E): Boolean = entries.getOrNull(element.ordinal) == element
}
