package legacy

import android.os.Bundle

/**
 * A step of the legacy map download, unzip and prepare pipeline, with the string resource that
 * tells the user about it.
 */
sealed class LegacyDownloadEvent {
    object Started : LegacyDownloadEvent()

    data class Failure(val messageRes: Int, val canRetry: Boolean) : LegacyDownloadEvent()

    data class Progress(val progress: Float, val messageRes: Int) : LegacyDownloadEvent()

    data class ExtractProgress(val progress: Int, val messageRes: Int) : LegacyDownloadEvent()

    data class Message(val messageRes: Int) : LegacyDownloadEvent()

    object Ready : LegacyDownloadEvent()

    data class ResultReceived(val resultData: Bundle) : LegacyDownloadEvent()
}
