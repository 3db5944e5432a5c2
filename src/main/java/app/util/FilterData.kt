/*
 * Pairs a kind2Name key with the map version MapVersionChecker compares against.
 */
package app.util

internal data class FilterData(val kind2Name: String, val supportedMapVersion: Long)
