package app.voice

/**
 * A recognised phrase as the search takes it: kind picks the search ("poi list", "address" or
 * "navi intersection"), text is the phrase, value the "road1:road2" pair of an intersection,
 * primaryText the phrase checked for brand words, secondaryText a brand or kind code and ids the
 * kind codes to search.
 */
class AsrResult {
    var kind: String = ""
    var text: String = ""
    var value: String = ""
    var primaryText: String = ""
    var secondaryText: String = ""
    var ids: IntArray? = null
}
