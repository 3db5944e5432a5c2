/*
 * Downloads one URL into a file under tempFolderPath on a background thread and resumes a partial
 * file when the saved URL still matches. doInBackground builds a DownloadRequest, names the file
 * from the response headers or the URL, and decides through needsDownload whether to restart.
 * downloadFile and getFile2 then append bytes using an HTTP Range request. DownloadPrefs keeps the
 * expected total length and the URL between runs. Progress goes out as percentages, and
 * onPostExecute passes the path, the completion flag, errorMessage and the token-expired flag to
 * the listener.
 */
package app.download

import android.content.Context
import android.os.AsyncTask
import app.prefs.DownloadPrefs
import app.util.ErrorReporter
import app.util.FileUtils
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FileDownloadTask2(
    private val context: Context,
    private var tempFolderPath: String,
    private var listener: DownloadCallback?
) : AsyncTask<String, Float, DownloadRequest>() {

    private val prefs = DownloadPrefs()
    private var tokenExpired = false
    private var currentRequest: DownloadRequest? = null
    private var downloadComplete = true
    private var canDownload = true
    /**
     * Written on the background thread and read in onPostExecute; doInBackground clears it at the
     * start of each run.
     */
    private var errorMessage = ""

    companion object

    /**
     * file is non-null only after a verified full download; isTokenExpired is true only when the
     * server answers 403.
     */
    data class DownloadState(val file: File?, val isTokenExpired: Boolean)

    /**
     * Thrown when the server's size or status breaks a resume, telling downloadFile to start over
     * from an empty file.
     */
    class DownloadException : Exception() {
        private val errorCode = 899L
    }

    private fun log(tag: String, message: String) {
        // Logging is disabled.
    }

    /**
     * Makes at most two attempts. The first uses the expected totalBytes. On a DownloadException
     * it deletes the temp folder, marks the request first-time, resets the saved length to 0 and
     * retries with 0, so any size is accepted. A second DownloadException is only logged, which
     * leaves the file null and the download incomplete. The token-expired result travels back in
     * the request's started flag.
     */
    @Throws(IOException::class)
    private fun downloadFile(alreadyComplete: Boolean, request: DownloadRequest, totalBytes: Long) {
        if (canDownload && !alreadyComplete) {
            log("Download", "doInBackground(),start to getFile()")
            var fileState: DownloadState? = null
            var savedLength = totalBytes
            try {
                fileState = getFile2(request, savedLength)
            } catch (c: DownloadException) {
                c.printStackTrace()
                try {
                    deleteTempFolder()
                    setupFirstFile(request)
                    prefs.setSavedLength(context, 0L)
                    savedLength = 0L
                    fileState = getFile2(request, savedLength)
                } catch (c1: DownloadException) {
                    log("Download", "doInBackground(),download failed because cdn content size.")
                    c1.printStackTrace()
                }
            }
            val file = fileState?.file
            // With savedLength == 0 any non-empty file counts as complete.
            val complete = file != null && isFileComplete(request, savedLength)
            currentRequest?.isCompleteDownload = complete
            currentRequest?.started = fileState?.isTokenExpired ?: false
        }
    }

    private fun openConnection(url: URL, offset: Long): HttpURLConnection {
        log("Download", "getConnectionByLastOffset()")
        // Wrapped for Firebase Performance monitoring; the connection uses 30-second read and
        // connect timeouts and has caching turned off.
        val urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        urlConnection.setRequestProperty("User-Agent", "ExampleAppClient")
        urlConnection.setRequestProperty("Connection", "Keep-Alive")
        urlConnection.readTimeout = 30000
        urlConnection.connectTimeout = 30000
        urlConnection.useCaches = false
        urlConnection.defaultUseCaches = false
        // Here offset is the byte count already on disk: 1000 sends "bytes=1000-", asking for
        // everything after it.
        if (offset > 0) {
            urlConnection.setRequestProperty("RANGE", "bytes=$offset-")
        }
        urlConnection.connect()
        return urlConnection
    }

    private fun getContentLength(urlConnection: HttpURLConnection): Long {
        return urlConnection.contentLengthLong
    }

    @Throws(DownloadException::class)
    private fun getFile2(request: DownloadRequest, totalBytes: Long): DownloadState {
        val url = request.getUrl()
        val file = request.file!!
        // 4 MiB read buffer, allocated anew on each call.
        val buffer = ByteArray(4 * 1024 * 1024)
        val isFirstTime = request.isFirstTime
        var downloaded = if (isFirstTime) 0L else file.length()
        var output: BufferedOutputStream? = null
        var input: InputStream? = null
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = openConnection(url!!, downloaded)
            val responseCode = urlConnection.responseCode
            // 403 means the download token has expired.
            if (responseCode == 403) {
                urlConnection.disconnect()
                return DownloadState(null, true)
            }
            if (!isFirstTime && responseCode != 206) {
                ErrorReporter.ErrorUploader.reportError(context, "ResumeButNot206:$responseCode", request.getUrlString())
                throw DownloadException()
            }
            if (isFirstTime && responseCode != 200) {
                ErrorReporter.ErrorUploader.reportError(context, "FirstDownloadNot200:$responseCode", request.getUrlString())
                return DownloadState(null, false)
            }
            var total = getContentLength(urlConnection)
            input = urlConnection.inputStream
            if (total <= 0 || input == null) {
                ErrorReporter.ErrorUploader.reportError(context, "InitUnavailable:$responseCode", request.getUrlString())
                return DownloadState(null, false)
            }
            log("Download", "doInBackground_getFile(),http_content_length:$total")
            // On a first download Content-Length is the full size and is saved together with the
            // URL for later resumes. On a resume it is only the remainder: 1000 bytes on disk plus
            // a 4000-byte response gives a total of 5000.
            if (isFirstTime) {
                prefs.setSavedLength(context, total)
                prefs.setSavedUrl(context, url.toString())
            } else {
                total += downloaded
            }
            // totalBytes == 0 means no expected size is known, so any size is accepted.
            if (totalBytes != 0L && total != totalBytes) {
                ErrorReporter.ErrorUploader.reportError(context, "WrongSizeException", request.getUrlString())
                log("Download", "doInBackground_getFile(),Wrong size.$total")
                throw DownloadException()
            }
            log("Download", "doInBackground_getFile(),total_length:$total")
            // Opened in append mode, so resumed bytes follow the existing ones; a first download
            // starts from the empty file that setupFirstFile made.
            output = BufferedOutputStream(FileOutputStream(file, true))
            var previousProgress = -1f
            while (true) {
                val read = input.read(buffer)
                // Cancelling stops the loop early, which leaves downloaded below total and returns
                // a null file.
                if (read <= 0 || isCancelled) break
                output.write(buffer, 0, read)
                downloaded += read
                previousProgress = updateProgress(previousProgress, downloaded, total)
            }
            output.flush()
            return if (downloaded == total && file.length() == total) {
                DownloadState(file, false)
            } else {
                DownloadState(null, false)
            }
        } catch (e: DownloadException) {
            throw e
        } catch (e: Exception) {
            // Any other failure is kept for the listener and ends as a null file without a
            // restart.
            errorMessage = e.message ?: "Exception"
            ErrorReporter.ErrorUploader.reportError(context, e.javaClass.simpleName, request.getUrlString())
            e.printStackTrace()
            log("Download", "[doInBackground_getFile() exception] ${e.javaClass.simpleName}: $errorMessage")
            return DownloadState(null, false)
        } finally {
            // Each resource is closed in its own try, so a failing close does not skip the others.
            try {
                output?.close()
            } catch (ignored: Exception) {
            }
            try {
                input?.close()
            } catch (ignored: Exception) {
            }
            try {
                urlConnection?.disconnect()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Uses a separate connection just for the headers and returns null on any problem. For
     * example, attachment; filename="app.apk" gives app.apk, because all quotes after the prefix
     * are removed.
     */
    private fun getFileNameFromHeader3(url: URL): String? {
        log("Download", "getFileNameFromHeader()")
        var fileName: String? = null
        var urlConnection: HttpURLConnection? = null
        try {
            val conn = FirebasePerfUrlConnection.instrument(url.openConnection())
            urlConnection = conn as? HttpURLConnection ?: return null
            urlConnection.connect()
            val disposition = urlConnection.getHeaderField("content-disposition") ?: return null
            if (disposition.isEmpty()) return null
            val prefix = "filename=\""
            val index = disposition.indexOf(prefix)
            if (index >= 0) {
                fileName = disposition.substring(index + prefix.length).replace("\"".toRegex(), "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            urlConnection?.disconnect()
        }
        return fileName
    }

    /**
     * Takes everything after the last slash, query included: .../dir/b.zip?t=1 gives b.zip?t=1,
     * and the caller then removes the query.
     */
    private fun getFileNameFromUrl3(url: URL?): String? {
        log("Download", "getFileNameFromUrl()")
        if (url == null) return null
        return try {
            val urlString = url.toString()
            urlString.substring(urlString.lastIndexOf("/") + 1, urlString.length)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(NoSuchFieldError::class)
    private fun getDownloadFileName3(url: URL): String {
        log("Download", "getDownloadFileName()")
        var fileName = getFileNameFromHeader3(url)
        if (fileName == null) {
            fileName = getFileNameFromUrl3(url)
        }
        if (fileName == null) {
            log("Download", "getDownloadFileName(),get filename failed..")
            throw NoSuchFieldError("Can't get filename from url")
        }
        if (fileName.contains("?")) {
            fileName = fileName.substringBefore("?")
        }
        fileName = File(fileName.replace('\\', '/')).name
        if (fileName.isEmpty() || fileName == "." || fileName == "..") {
            log("Download", "getDownloadFileName(),get filename failed..")
            throw NoSuchFieldError("Can't get filename from url")
        }
        return fileName
    }

    /**
     * Accepts a file at least as long as totalBytes, but never an empty one.
     */
    private fun isFileComplete(request: DownloadRequest, totalBytes: Long): Boolean {
        val file = request.file ?: return false
        return file.length() >= totalBytes && file.length() != 0L
    }

    /**
     * Returns true, meaning start over, whenever any piece needed to resume is missing or empty.
     * Otherwise it compares URLs without their query strings, so .../f.zip?token=a and
     * .../f.zip?token=b count as the same file and the download resumes.
     */
    private fun needsDownload(request: DownloadRequest): Boolean {
        val fileName = request.fileName
        if (fileName == null || fileName.isEmpty()) return true
        val file = request.file
        val sharePrefUrlString = prefs.getSavedUrl(context) ?: return true
        if (!file.exists()) return true
        val newUrl = request.getUrlString() ?: return true
        val fileSize = file.length()
        if (sharePrefUrlString.isEmpty() || newUrl.isEmpty() || fileSize == 0L) return true
        return stripQuery(newUrl) != stripQuery(sharePrefUrlString)
    }

    private fun stripQuery(url: String): String = url.substringBefore("?")

    /**
     * markFirstTime makes getFile2 start at offset 0 and expect a 200; the file is then deleted
     * and recreated empty.
     */
    private fun setupFirstFile(request: DownloadRequest) {
        log("Download", "setFirstFile():File not exits,try to init make file.")
        request.markFirstTime()
        val file = request.file ?: return
        File(file.path).mkdirs()
        file.delete()
        request.file.createNewFile()
    }

    /**
     * Publishes only when the percentage rises by more than 0.1 points: after 12.0, a value of
     * 12.05 is held back and 12.15 is sent. The starting value of -1 makes the first chunk always
     * publish. total is positive here because getFile2 rejects a total of 0 or less.
     */
    private fun updateProgress(previousProgress: Float, downloaded: Long, total: Long): Float {
        val current = (downloaded.toDouble() / total.toDouble()).toFloat() * 100f
        if (current - previousProgress > 0.1f) {
            publishProgress(current)
            return current
        }
        return previousProgress
    }

    private fun publishZeroProgress() {
        publishProgress(0f)
    }

    fun deleteTempFolder() {
        FileUtils.deleteRecursively(File(tempFolderPath))
    }

    /**
     * Returns null when there is no usable URL, and returns the request untouched if prepareUrl
     * fails. Otherwise it names and places the file, resets everything when needsDownload says so,
     * and reads the saved total. A file already at that size is marked complete and downloadFile
     * skips it. Errors are caught here and left in errorMessage.
     */
    override fun doInBackground(vararg params: String?): DownloadRequest? {
        log("Download", "doInBackground()")
        if (params.isEmpty()) return null
        val url = params[0] ?: return null
        if (url.isEmpty()) return null
        log("Download", "doInBackground url: $url")
        errorMessage = ""
        val request = DownloadRequest(url)
        currentRequest = request
        if (!request.prepareUrl()) return request
        try {
            val url1 = currentRequest?.getUrl() ?: return null
            val fName = getDownloadFileName3(url1)
            currentRequest?.fileName = fName
            currentRequest?.setFile(tempFolderPath, fName)

            val current = currentRequest ?: return null
            if (needsDownload(current)) {
                publishZeroProgress()
                setupFirstFile(current)
                // A saved length of 0 lets getFile2 accept any size on the fresh download and
                // store the real one.
                prefs.setSavedLength(context, 0L)
            }

            val totalBytes = prefs.getSavedLength(context)
            val alreadyComplete = isFileComplete(current, totalBytes)
            if (alreadyComplete) {
                log("Download", "doInBackground(),File is already fine, return to continues unzip file")
                currentRequest?.isCompleteDownload = true
            }
            downloadFile(alreadyComplete, current, totalBytes)
            log("Download", "doInBackground(),getFile() done!")
        } catch (e: NoSuchFieldError) {
            errorMessage = e.message ?: "NoSuchFieldError"
            e.printStackTrace()
            currentRequest?.completeDownload = false
            currentRequest?.started = false
        } catch (e: Exception) {
            errorMessage = e.message ?: "Exception"
            e.printStackTrace()
            currentRequest?.completeDownload = false
            currentRequest?.started = false
        }
        return currentRequest
    }

    /**
     * Runs on the main thread and passes the file path even when the download is incomplete;
     * started is read back as the token-expired flag.
     */
    override fun onPostExecute(result: DownloadRequest?) {
        super.onPostExecute(result)
        val filePath = result?.file?.absolutePath
        downloadComplete = result?.isCompleteDownload ?: false
        tokenExpired = result?.started ?: false
        listener?.onComplete(filePath, downloadComplete, errorMessage, tokenExpired)
    }

    override fun onProgressUpdate(vararg values: Float?) {
        super.onProgressUpdate(*values)
        // Forwards only the first progress value, using 0 when it is missing.
        listener?.onProgress(values.firstOrNull() ?: 0f)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        // The listener hears onStart before any background work begins.
        listener?.onStart()
    }
}
