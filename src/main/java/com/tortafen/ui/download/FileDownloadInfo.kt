package com.tortafen.ui.download

/**
 * One file of the legacy map download: where to fetch it and how many bytes it holds.
 */
data class FileDownloadInfo(
    val url: String,
    val sizeBytes: Long,
)
