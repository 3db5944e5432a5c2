package cleanup

import app.util.FileUtils

/** Removes a zip that failed to unpack, so the next attempt downloads it again. */
object ZipFileCleaner {
    fun delete(zipFile: String) {
        FileUtils.deleteRecursively(zipFile)
    }
}
