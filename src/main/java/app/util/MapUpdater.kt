/*
 * Installs a downloaded map and reports the outcome. updateMap runs on Dispatchers.IO; when the
 * temporary directory holds files it deletes the current map, moves the download into place by
 * rename or else by recursive copy, and then checks it with verifyMap. Without a pending download
 * it only verifies the map already in place.
 */
package app.util

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object MapUpdater {
    /**
     * Success means a verified map is in place; Failure means verification failed or no map is
     * present; Error carries a message when the files could not be moved or copied.
     */
    sealed class UpdateResult {
        object Success : UpdateResult()
        object Failure : UpdateResult()
        data class Error(val msg: String) : UpdateResult()
    }

    /**
     * The map counts as intact only when no file from the required list is missing under path and
     * DataFileChecker reports no missing map data.
     */
    private fun verifyMap(context: Context, path: String): Boolean {
        val list = DataFileChecker.loadRequiredFileList(context, path)
        val hasMissingFile = DataFileChecker.hasMissingFile(path, list)
        val isMapDataMissing = DataFileChecker.isMapDataMissing(context)
        val isIntegrityConfirmed = !hasMissingFile && !isMapDataMissing
        return isIntegrityConfirmed
    }

    suspend fun updateMap(context: Context): UpdateResult {
        return withContext(Dispatchers.IO) {
            val mapDownloadedPath = FilePaths.PathResolver.getMapTempPath(context)
            val newMapRootPath = FilePaths.PathResolver.getMapResourcePath(context)

            val tempMapDir = File(mapDownloadedPath)
            val targetMapDir = File(newMapRootPath)
            val mapDirContainerPath = FilePaths.PathResolver.getMapContainerPath(context)

            // Only replace the current map when the temporary directory holds files
            if (tempMapDir.exists() && tempMapDir.isDirectory && tempMapDir.list()?.isNotEmpty() == true) {
                // Attempt to delete the old map if it exists
                if (targetMapDir.exists()) {
                    FileUtils.deleteRecursively(newMapRootPath)
                }

                // Try to move the temporary map to the target directory if it does not exist
                var isUpdated = false
                // Rename runs only if the old map is gone; if deletion left it behind, the copy
                // below overwrites it instead.
                if (!targetMapDir.exists()) {
                    isUpdated = tempMapDir.renameTo(targetMapDir)
                }

                // If move fails, fallback to copying the files
                if (!isUpdated) {
                    try {
                        // overwrite = true replaces existing files, and the handler stops at the
                        // first failed file, so false means a partial copy.
                        isUpdated = tempMapDir.copyRecursively(
                            targetMapDir,
                            true
                        ) { _, _ ->
                            OnErrorAction.TERMINATE
                        }
                        if (isUpdated) FileUtils.deleteRecursively(mapDownloadedPath)
                    } catch (exception: Exception) {
                        isUpdated = false
                    }
                }

                // A partly written target is deleted before Error is reported.
                if (!isUpdated) {
                    FileUtils.deleteRecursively(newMapRootPath)
                    return@withContext UpdateResult.Error("Failed to move or copy map files.")
                }

                // Verify the map integrity after moving or copying
                val isMapVerified = verifyMap(context, newMapRootPath!!)

                return@withContext if (isMapVerified) {
                    // The container path is deleted on either verification outcome; only success
                    // also clears the cached paths.
                    FileUtils.deleteRecursively(mapDirContainerPath)
                    FilePaths.clearCachedPaths(context)
                    UpdateResult.Success
                } else {
                    FileUtils.deleteRecursively(newMapRootPath)
                    FileUtils.deleteRecursively(mapDirContainerPath)
                    UpdateResult.Failure
                }
            }

            // No pending update: report the state of the current map
            if (targetMapDir.exists() && verifyMap(context, newMapRootPath!!)) {
                UpdateResult.Success
            } else {
                UpdateResult.Failure
            }
        }
    }
}
