package app.oblanex

import com.google.android.play.core.assetpacks.AssetPackState

/**
 * A download of a set of asset packs that reports to one listener: each pack's state as it
 * changes, the combined status and progress, and a failure to start the fetch.
 */
interface AssetPackController {
    fun setTotalBytesHint(totalBytes: Long)

    fun setListener(listener: AssetPackListener)

    fun start()

    fun cancel()

    fun remove()

    fun dispose()

    interface AssetPackListener {
        fun onPackStateUpdate(state: AssetPackState)

        fun onProgress(
            status: Int,
            bytesDownloaded: Long,
            totalBytesToDownload: Long,
            progress: Int,
            fingerprint: String?,
            error: Int?,
        )

        fun onFailure(errorCode: Int)
    }
}
