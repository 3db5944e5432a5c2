package com.tortafen.ui.download

/**
 * Represents the final outcome of a PAD download operation.
 */
sealed class DownloadResult {
    data class Success(val totalBytes: Long) : DownloadResult()
    /**
     * Stores the exception as a name and a nullable message, not as a Throwable.
     */
    data class Failure(
        val errorCategory: String,
        val exceptionName: String,
        val exceptionMessage: String?,
        val padErrorCode: Int
    ) : DownloadResult()
}
