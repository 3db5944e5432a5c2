/*
 * Returns true only if a running process with this package's name has foreground importance; a
 * missing ActivityManager or process list gives false.
 */
package app.util

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context

fun Context.isAppInForeground(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    val processes = activityManager.runningAppProcesses ?: return false

    return processes.any { it.processName == packageName && it.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
}
