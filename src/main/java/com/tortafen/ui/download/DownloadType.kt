/*
 * Maps integer codes to download types; any unmatched code, such as 1, becomes UNKNOWN.
 */
package com.tortafen.ui.download

enum class DownloadType(val code: Int) {
    UNKNOWN(0),
    MAP(2),
    VR(3),
    VR_MAP_UPDATE(4);

    companion object {
        fun fromCode(code: Int): DownloadType =
            entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
