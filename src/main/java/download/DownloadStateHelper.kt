package download

import android.content.Context
import app.download.FileDownloadTask

/** The saved state of the legacy download (its length and URL, kept for resuming). */
object DownloadStateHelper {
    fun reset(context: Context) = FileDownloadTask.clearAllState2(context)
}
