package app.voice

/**
 * A spoken word that stands for a POI kind, by the kind names of up to three levels: word is
 * matched by containing the spoken text.
 */
data class NearbyEntry(val word: String, val kind1: String, val kind2: String = "", val kind3: String = "") {
    val isKind3: Boolean
        get() = kind3.isNotEmpty()

    val isKind2: Boolean
        get() = kind2.isNotEmpty() && kind3.isEmpty()
}
