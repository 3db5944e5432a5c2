package pageloader

import event.ByteSize

/**
 * One progress report of a Play Asset Delivery download: the AssetPackStatus code, the bytes done
 * against the target, the percentage, where the packs landed and the API error code, if any.
 */
data class ButtonFeedback(
    val status: Int,
    val bytesDownloaded: ByteSize,
    val totalBytesToDownload: ByteSize,
    val progressPct: Int,
    val dest: String?,
    val errorCode: Int?,
)
