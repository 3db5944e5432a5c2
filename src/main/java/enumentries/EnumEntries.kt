package enumentries

/**
 * The entries of one enum class, in ordinal order, as a read-only list: this package's own
 * counterpart of kotlin.enums.EnumEntries, which is sealed in the standard library and so can't
 * be implemented by EnumEntriesList here.
 */
interface EnumEntries<E : Enum<E>> : List<E>
