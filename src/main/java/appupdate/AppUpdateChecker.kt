package appupdate

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.tasks.await

/**
 * Asks the Play store whether a newer build of the app is available.
 */
class AppUpdateChecker(private val appUpdateManager: AppUpdateManager) {
    /** A failed query counts as no update. */
    suspend fun isUpdateAvailable(): Boolean =
        runCatching {
            appUpdateManager.appUpdateInfo.await().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        }.getOrDefault(false)
}
