/*
 * Matches a kind2Name against a fixed FilterData list and compares minVersion with that entry's
 * version.
 */
package app.util

internal class MapVersionChecker(private val minVersion: Long) {

    private val filters = arrayOf(
        FilterData("北基", 20210901)
    )

    fun isSupported(kind2Name: String): Boolean {
        var isSupported = false
        val filter = filters.firstOrNull { it.kind2Name == kind2Name }
        if (filter != null) {
            // Strictly below: an equal minVersion, or no matching name, gives false.
            if (minVersion < filter.supportedMapVersion) {
                isSupported = true
            }
        }
        return isSupported
    }
}
