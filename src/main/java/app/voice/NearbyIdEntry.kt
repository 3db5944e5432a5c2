package app.voice

/**
 * A spoken word that stands for a brand: name is the brand's code, searched by its kind and
 * admin group when it starts with "B", else (less its first character) by ubcode.
 */
data class NearbyIdEntry(val word: String, val name: String)
