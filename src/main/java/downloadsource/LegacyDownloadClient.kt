package downloadsource

import android.content.Context
import android.os.Bundle
import app.download.DownloadCallback
import app.download.FileDownloadTask
import app.util.FilePaths
import app.util.MapFileCopyTask
import app.util.RouteEventListener
import com.tortafen.ui.download.FileDownloadInfo
import io.unzip.UnzipTask
import pageloader.PageLoader
import java.io.File

/**
 * The legacy map download: fetches each file into the map container folder with FileDownloadTask
 * and unzips it into the map temp folder, from where DownloadManager2's copy task moves it into the
 * map folder; once the last file is in, the finished run goes to the route listener.
 */
class LegacyDownloadClient(private val context: Context) : PageLoader {
    private var downloadTask: FileDownloadTask? = null
    private var unzipTask: UnzipTask? = null

    /** Stops the running download or unzip. */
    override fun prepare() {
        downloadTask?.cancel(true)
        unzipTask?.cancel(true)
    }

    override fun load(
        paths: List<*>,
        downloadCallback: DownloadCallback,
        unzipListener: UnzipTask.UnzipListener,
        copyCallback: MapFileCopyTask.CopyCallback,
        routeEventListener: RouteEventListener,
    ) {
        copyCallback.onStart()
        loadFile(paths.filterIsInstance<FileDownloadInfo>(), 0, downloadCallback, unzipListener, routeEventListener)
    }

    private fun loadFile(
        files: List<FileDownloadInfo>,
        index: Int,
        downloadCallback: DownloadCallback,
        unzipListener: UnzipTask.UnzipListener,
        routeEventListener: RouteEventListener,
    ) {
        if (index >= files.size) {
            routeEventListener.onRouteFinished(0, Bundle())
            return
        }
        val tempFolder = FilePaths.PathResolver.getMapContainerPath(context)
        val nextStep =
            object : UnzipTask.UnzipListener by unzipListener {
                override fun onSuccess(zipPath: String) {
                    unzipListener.onSuccess(zipPath)
                    loadFile(files, index + 1, downloadCallback, unzipListener, routeEventListener)
                }
            }
        val task =
            FileDownloadTask(
                context,
                tempFolder,
                object : DownloadCallback by downloadCallback {
                    override fun onComplete(
                        tempFolderPath: String?,
                        completeDownloaded: Boolean,
                        errorType: String?,
                        isFirstTimeDownload: Boolean,
                    ) {
                        downloadCallback.onComplete(tempFolderPath, completeDownloaded, errorType, isFirstTimeDownload)
                        if (!completeDownloaded) return downloadCallback.onFailure(tempFolder)
                        // The newest file in the temp folder is the one just downloaded.
                        val zip = File(tempFolder).listFiles()?.filter { it.isFile }?.maxByOrNull { it.lastModified() }
                        if (zip == null) {
                            downloadCallback.onFailure(tempFolder)
                            return
                        }
                        unzipTask = UnzipTask(zip.path, FilePaths.PathResolver.getMapTempPath(context), nextStep).also { it.execute() }
                    }
                },
            )
        downloadTask = task
        task.execute(files[index].url)
    }

    /** Stops the run and drops the tasks. */
    override fun release() {
        prepare()
        downloadTask = null
        unzipTask = null
    }
}
