/*
 * Checks, requests and explains runtime permissions, and can relaunch the app. Checks go through
 * hasPermission, with API-level shortcuts from SystemCompat for background location, storage and
 * notifications. Requests map a request code to a permission array through permissionsFor, and the
 * same code comes back to the activity's result callbacks. The default permission set is built
 * once when the object initialises, so its storage entries depend on the API level at that time.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import app.push.NotificationHelper
import app.res2.ResourceIds2
import com.tortafen.ui.BaseActivity

object PermissionHelper {
    object NotificationPermission {
        enum class NotificationState {
            CAN_PERFORM_ACTION,
            NO_PERMISSION_AND_SHOULD_SHOW_RATIONALE,
            NO_PERMISSION_AND_SHOULD_NOT_SHOW_RATIONALE
        }

        private fun shouldShowRationale(activity: Activity): Boolean {
            return activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")
        }

        /**
         * Below API 33 notifications need no runtime permission, so action is allowed. Without a
         * grant, the rationale flag splits the cases: Android returns false both before the first
         * request and after the user chose not to be asked again, so
         * NO_PERMISSION_AND_SHOULD_NOT_SHOW_RATIONALE covers both.
         */
        fun Activity.getNotificationPermissionState(): NotificationState {
            if (!SystemCompat.isApi33Plus()) {
                return NotificationState.CAN_PERFORM_ACTION
            }
            if (PermissionHelper.hasNotificationPermission(this)) {
                return NotificationState.CAN_PERFORM_ACTION
            }
            return if (shouldShowRationale(this)) NotificationState.NO_PERMISSION_AND_SHOULD_SHOW_RATIONALE
            else NotificationState.NO_PERMISSION_AND_SHOULD_NOT_SHOW_RATIONALE
        }
    }

    // Only a full grant, including the app-op, counts as granted
    private fun hasPermission(context: Context, permission: String): Boolean = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED

    /**
     * Returns 1 only when phone state, storage and fine location are all held, otherwise 200;
     * getStatus turns 1 into Granted and 200 into Denied(200).
     */
    private fun computeStatus(context: Context): Int {
        val hasPhone = hasPermission(context, Manifest.permission.READ_PHONE_STATE)
        val hasStorage = hasStoragePermission(context)
        val hasFineLoc = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        return if (hasPhone && hasStorage && hasFineLoc) 1 else 200
    }

    fun getStatus(context: Context): app.util.PermissionStatus {
        val code = computeStatus(context)
        return if (code == 1) app.util.PermissionStatus.Granted else app.util.PermissionStatus.Denied(code)
    }

    /**
     * Codes 100, 101, 110, 103, 104 and 105 have their own sets; any other code gets the fallback,
     * which asks for storage permissions at every API level, unlike the 100 set.
     */
    fun permissionsFor(requestCode: Int): Array<String> {
        return when (requestCode) {
            100 -> permissions
            101 -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            110 -> arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            103 -> arrayOf(Manifest.permission.READ_PHONE_STATE)
            104 -> arrayOf(Manifest.permission.READ_CONTACTS)
            105 -> arrayOf(Manifest.permission.RECORD_AUDIO)
            else -> arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    @JvmStatic
    fun hasBackgroundLocation(context: Context): Boolean {
        // Background location is a separate permission only from API 29, so older versions report
        // it as held.
        return if (!SystemCompat.isApi29Plus()) true
        else hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    @JvmStatic
    fun hasContactsPermission(context: Context): Boolean {
        return hasPermission(context, Manifest.permission.READ_CONTACTS)
    }

    @JvmStatic
    fun hasAudioPermission(context: Context): Boolean {
        return hasPermission(context, Manifest.permission.RECORD_AUDIO)
    }

    @JvmStatic
    fun hasStoragePermission(context: Context): Boolean {
        // On API 30 and up this is always true; `or` still evaluates the permission check first.
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) or SystemCompat.isApi30Plus()
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // Compares with 0, the granted value, and is false below API 33 whatever the check
        // returns.
        return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0 && SystemCompat.isApi33Plus()
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int) {
        // The result returns to the activity's onRequestPermissionsResult with this requestCode.
        ActivityCompat.requestPermissions(activity, permissionsFor(requestCode), requestCode)
    }

    @JvmStatic
    fun showSettingsPrompt(activity: Activity) {
        // The relaunch alarm is set before scheduleKillApp, so the app can come back after being
        // killed.
        Toast.makeText(activity, ResourceIds2.app_restart_notice, Toast.LENGTH_SHORT).show()
        restartApp(activity)
        SystemCompat.scheduleKillApp()
    }

    private fun restartApp(activity: Activity) {
        // Without a launch intent nothing is scheduled, but the caller still kills the app.
        val intent = activity.baseContext.packageManager.getLaunchIntentForPackage(activity.baseContext.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(activity, 6516, intent, NotificationHelper.pendingIntentFlags(0x10000000))
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires the launch PendingIntent 500 ms after now.
        alarmManager.set(1, System.currentTimeMillis() + 500, pendingIntent)
    }

    @JvmStatic
    fun showRationaleDialog(activity: BaseActivity, finishOnNegative: Boolean, requestCode: Int, messageRes: Int) {
        val dialog = AppDialogs.createMessageResDialog(activity, messageRes,
            DialogInterface.OnClickListener { dialog, which -> onRationalePositive(activity, requestCode, dialog, which) },
            DialogInterface.OnClickListener { dialog, which -> onRationaleNegative(finishOnNegative, activity, dialog, which) }
        )
        dialog.show()
    }

    private fun onRationalePositive(activity: BaseActivity, requestCode: Int, dialog: DialogInterface, which: Int) {
        openAppSettings(activity, requestCode)
        dialog.dismiss()
    }

    private fun onRationaleNegative(finishOnNegative: Boolean, activity: BaseActivity, dialog: DialogInterface, which: Int) {
        if (finishOnNegative) {
            activity.finish()
        }
        dialog.dismiss()
    }

    private fun openAppSettings(activity: Activity, requestCode: Int) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.parse("package:${activity.packageName}")
        intent.data = uri
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Storage permissions are asked for only below API 30; from then on the app's storage needs
     * none.
     */
    private fun MutableList<String>.addStoragePermission(permission: String) {
        if (!SystemCompat.isApi30Plus()) add(permission)
    }

    /**
     * Fixed at object initialisation; on API 30 and up it holds phone state plus fine and coarse
     * location only, and below that also read and write storage.
     */
    private val permissions: Array<String>

    init {
        val list = buildList {
            add(Manifest.permission.READ_PHONE_STATE)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            addStoragePermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            addStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        permissions = list.toTypedArray()
    }
}
