/*
 * Maps integer codes to panel states; unmatched codes like 5 fall back to UNKNOWN.
 */
package com.tortafen.ui.download

enum class PanelState(val code: Int) {
    UNKNOWN(0),
    OPENING(1),
    SETTINGS(2);

    companion object {
        fun fromCode(code: Int): PanelState =
            entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
