package app.download

import android.content.Context
import app.util.FilePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Readies the folders that map downloads and user data go to before the data check, with a
 * progress indication around the work and a failure callback when a folder can't be made.
 */
object MapDownloader {

    suspend fun download(
        context: Context,
        onStart: () -> Unit,
        onFinish: () -> Unit,
        onFailure: suspend () -> Unit
    ) {
        onStart()
        val ready = withContext(Dispatchers.IO) {
            val dir = File(FilePaths.getSaveRootDir(context))
            dir.isDirectory || dir.mkdirs()
        }
        onFinish()
        if (!ready) onFailure()
    }
}
