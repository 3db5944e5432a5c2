/*
 * Keeps asking for the permissions the app needs until they are all granted or the user gives up.
 * updatePermissionState is the single decision point, called from onCreate, from both
 * activity-result launchers and from the legacy permission callback. A denial first shows an
 * explanation whose button requests that permission group again; a second denial of the same group
 * in a row offers to close the app. Once all are granted, a one-time rationale may open a system
 * settings screen before OpeningActivity is restarted.
 */
package com.tortafen

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.base.BaseFragment
import app.res2.LayoutIds
import app.res2.ResourceIds2
import app.util.AppDialogs
import app.util.DialogUtils
import app.util.PermissionHelper
import app.util.PermissionStatus
import app.util2.showToast

class UiPermissionActivity : BaseFragment() {

    companion object UiPermissionIntents {

        fun createIntent(context: Context): Intent {
            val i = Intent(context, UiPermissionActivity::class.java)
            return i
        }

        private fun showExitDialog(activity: UiPermissionActivity) {
            AppDialogs.createConfirmDialog(activity) { dialog, option ->
                onExitConfirmed(activity, dialog, option)
            }.show()
        }

        private fun onExitConfirmed(
            activity: UiPermissionActivity,
            dialog: DialogInterface,
            option: Int
        ) {
            dialog.dismiss()
            val str = activity.getString(ResourceIds2.app_closing)
            activity.showToast(str)
            val intent = CloseActivity.newShutdownIntent(activity)
            activity.startActivity(intent)
            activity.finish()
        }

        private fun showPermissionError(activity: UiPermissionActivity, code: Int, msg: String) {
            DialogUtils.createMessageBuilder(activity, msg) { dialog, which ->
                onErrorDialogClick(code, activity, dialog, which)
            }.show()
        }

        private fun getAppName(activity: UiPermissionActivity): String {
            return activity.getString(ResourceIds2.app_name)
        }

        private fun needsSettingsPermission(activity: UiPermissionActivity): Boolean {
            // Turns false once settingsRequested is set, so the rationale is offered at most once
            // per instance of this activity.
            return !PermissionHelper.hasBackgroundLocation(activity) && !activity.settingsRequested
        }

        private fun showSettingsRationale(activity: UiPermissionActivity) {
            val key1 = ResourceIds2.background_permission_rationale
            val appName = getAppName(activity)
            val msg = activity.getString(key1, appName)
            // Code 110 is handed through to onErrorDialogClick, where any code other than 201 goes
            // to the permission request path.
            val code = 110
            showPermissionError(activity, code, msg)
        }

        private fun onErrorDialogClick(code: Int, activity: UiPermissionActivity, dialog: DialogInterface, option: Int) {
            val code2 = 201
            // Only code 201 opens the write-settings screen; every other code requests the
            // permissions PermissionHelper maps to it.
            if(code == code2) {
                openWriteSettings(activity)
            } else {
                val permissions = PermissionHelper.permissionsFor(code)
                activity.permissionLauncher.launch(permissions)
            }
            dialog.dismiss()
        }

        private fun openWriteSettings(activity: UiPermissionActivity) {
            val packageName = activity.packageName
            // The package URI makes the settings screen open for this app specifically.
            val uri = Uri.parse("package:$packageName")
            val action = Settings.ACTION_MANAGE_WRITE_SETTINGS
            val intent = Intent(action, uri)
            val launcher = activity.settingsLauncher
            launcher.launch(intent)
        }

        private fun onSettingsResult(activity: UiPermissionActivity, activityResult: ActivityResult) {
            activity.updatePermissionState()
        }

        private fun onPermissionResult(activity: UiPermissionActivity, map: Map<*, *>) {
            activity.updatePermissionState()
        }
    }

    /**
     * Request code of the most recent denial that was already explained; a repeat of it leads to
     * the exit dialog.
     */
    private var lastCode: Int = 0
    private var pendingCode: Int = 0
    private var settingsRequested: Boolean = false
    /**
     * Both launchers are registered in field initialisers, during construction, since AndroidX
     * requires registration before the activity reaches STARTED.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
        onPermissionResult(this, map)
    }
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        onSettingsResult(this, activityResult)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = LayoutIds.activity_permission
        this.setContentView(layoutId)
        lastCode = 0
        pendingCode = 0
        updatePermissionState()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only these two codes re-run the check; other request codes are ignored here.
        if (requestCode == 100 || requestCode == 110) {
            updatePermissionState()
        }
    }

    private fun updatePermissionState() {
        when (val status = PermissionHelper.getStatus(this)) {
            PermissionStatus.Granted -> {
                if (!PermissionHelper.hasBackgroundLocation(this) && needsSettingsPermission(this)) {
                    // Set before the dialog shows, so the next updatePermissionState call goes on
                    // to OpeningActivity even if the setting is still off.
                    settingsRequested = true
                    showSettingsRationale(this)
                } else {
                    val launcherIntent = OpeningActivity.OpeningIntents.createLauncherIntent(this)
                    startActivity(launcherIntent)
                }
            }

            is PermissionStatus.Denied -> {
                if (pendingCode == 0) {
                    pendingCode = status.requestCode
                }
                // Example: a first denial with code 100 stores 100 and shows the explanation; if
                // the repeated request is denied with 100 again, the exit dialog appears, while a
                // different code is explained instead.
                if (lastCode == status.requestCode) {
                    showExitDialog(this)
                } else {
                    lastCode = status.requestCode
                    val code = status.requestCode
                    val msg = getString(ResourceIds2.permission_required)
                    showPermissionError(this, code, msg)
                }
            }
        }
    }

}
