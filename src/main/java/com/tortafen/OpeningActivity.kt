/*
 * Acts as the startup screen that decides where the app goes next. onCreate reads the launch
 * extras and prepares the SDK helper. Each onStart then shows a blocking dialog, or checks
 * permissions, first fetching server settings in non-store builds. With permissions granted, it
 * starts the app, records any pending link or geo intent, and routes to a startup target or
 * through the access gate, whose two listeners save results before opening the declare screen.
 * Without them, it hands off to UiPermissionActivity.
 */
package com.tortafen

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import app.api.ServerApi
import app.base.BaseFragment
import app.license.AccessGate
import app.license.DispatchHelper
import app.license.LicenseSync
import app.license.StartupHelper
import app.link.LinkParser
import app.linkerror.LinkFormatException
import app.navi.NaviState
import app.sdk.SdkHelper
import app.shortcut.ShortcutAction
import app.task.TaskHelper
import app.tracking.GeoIntentHandler
import util.AppUtils
import app.util.DebugFlags
import app.util.AppDialogs
import app.util.PackageVariant
import app.util.PermissionHelper
import app.util.PermissionStatus
import app.util.SettingsStore
import com.tortafen.model.AppInfoResult
import com.tortafen.model.CodeVerifyResult
import com.tortafen.ui.UIDeclareActivity

class OpeningActivity : BaseFragment() {

    companion object Opening2026Launcher {

        /**
         * Restarts this screen from another activity; the extra flag is added only when TaskHelper
         * says the caller needs a new task.
         */
        @JvmStatic
        fun launchFrom(activity: Activity) {
            val i = Intent(activity, OpeningActivity::class.java)
            // NO_HISTORY | CLEAR_TOP | CLEAR_TASK
            i.addFlags(1140883456)
            if (TaskHelper.needsNewTask(activity) ) {
                // NEW_TASK
                i.addFlags(268435456)
            }
            activity.startActivity(i)
        }
    }

    private val sdkHelper = SdkHelper()

    internal object OpeningIntents {

        // Unlike launchFrom, never adds a new-task flag.
        fun createRestartIntent(activity: Activity): Intent {
            val intent = Intent(activity, OpeningActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }

        // Assigning flags replaces any earlier value, so the intent carries exactly CLEAR_TOP plus
        // NO_ANIMATION; UiPermissionActivity uses it to come back here once permissions are
        // granted.
        fun createLauncherIntent(activity: Activity): Intent {
            val intent = Intent(activity, OpeningActivity::class.java)
                .apply {
                    action = Intent.ACTION_MAIN
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both intent readers run before the SDK helper is initialised; sdkHelper.start is called
        // only later, from checkPermissions.
        initSdk()
        handleExtrasIntent()
        val application = getApplication() as MyApplication
        sdkHelper.init(application)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so coming back from
        // UiPermissionActivity repeats this check and the whole permission flow.
        if (sdkHelper.isBlocked()) {
            AppDialogs.createConfirmMessageDialog(this)   { _, _ ->
                finish()
            }
                .show()
        } else {
            val isNotStoreChannel = PackageVariant.ChannelCheck.isNotStore(this)
            // Non-store builds check permissions only after the settings request finishes or is
            // skipped offline; store builds check straight away.
            if (isNotStoreChannel) {
                loadSettingsAsync()
            } else {
                checkPermissions()
            }
        }
    }

    private fun initSdk() {
        DispatchHelper.readFromSoftMobileExtra(this)
    }

    private fun checkPermissions() {
        when (val permissionStatus = PermissionHelper.getStatus(this)) {
            PermissionStatus.Granted -> {
                val application = getApplication() as MyApplication
                // The app and SDK are started before the pending link and geo intent are recorded,
                // and those are recorded before routing, so launchMain can see them.
                application.initApp()
                sdkHelper.start()
                handleDataUri()
                handleSpecialIntent()
                routeToNextScreen()
            }

            is PermissionStatus.Denied -> {
                // This screen is not finished here; UiPermissionActivity returns to it through
                // createLauncherIntent.
                val intent = UiPermissionActivity.createIntent(this)
                startActivity(intent)
            }

        }
    }

    private fun handleDataUri() {
        try {
            // A link is parsed only while NaviState is active; a malformed data string is printed
            // and dropped, leaving no pending link.
            if ( NaviState.isActive() ) {
                val str = intent.dataString
                if (null != str) {
                    val link = LinkParser.parse(str)
                    NaviState.setPendingLink(link)
                }
            }
        } catch (e: LinkFormatException) {
            e.printStackTrace()
        }
    }

    private fun routeToNextScreen() {
        // When the launch intent names a startup target, that activity is started and the access
        // gate is skipped.
        if (StartupHelper.checkLaunchIntent(this, intent)) {
            val startIntent = StartupHelper.getStartIntent(this)
            startActivity(startIntent)
            val firstFlag = DebugFlags.enabled
            val secondFlag = DebugFlags.enabled
            return
        }
        // If verifyAccess denies, checkAccess gets both listeners; a success in either saves its
        // result and opens the declare screen, and a failure in either opens the trial screen.
        AccessGate.verifyAccess(this,  object : AccessGate.AccessListener {
            override fun onDenied() {
                val trialListener = declareListener
                val startupListener = updateListener
                AccessGate.checkAccess(this@OpeningActivity, trialListener, startupListener)
            }

            override fun onGranted() {
                launchMain()
            }
        })
    }

    private fun handleSpecialIntent() {
        // A geo intent is taken only when none is already held, so a waiting one is not replaced;
        // launchMain treats a held intent without a pending link as a reason to clear the task.
        if (GeoIntentHandler.isEmpty() && NaviState.isActive()) {
            GeoIntentHandler.handleIntent(this, intent)
        }
    }

    /**
     * Created with the activity as a field, so it exists before routeToNextScreen hands it to
     * AccessGate.
     */
    private val declareListener = object : LicenseSync.TrialListener {
        override fun onStart() {
        }
        override fun onResult(result: CodeVerifyResult) {
            // The trial result is saved and access marked permitted before the declare screen
            // starts.
            LicenseSync.saveTrialResult(this@OpeningActivity, result)
            AccessGate.setPermitted(true)
            val intent = UIDeclareActivity.createIntent(this@OpeningActivity)
            startActivity(intent)
        }
        override fun onFinish() {
        }
        override fun onNoLicense() {
            AccessGate.openTrialScreen(this@OpeningActivity)
        }
    }

    private val updateListener = object : StartupHelper.StartupListener {
        override fun onStart() {
        }
        override fun onSuccess() {
            // Registration is saved and the home-ready and permitted flags are set before the
            // declare screen opens.
            StartupHelper.saveRegistration(this@OpeningActivity)
            StartupHelper.setHomeReady(true)
            AccessGate.setPermitted(true)
            val intent = UIDeclareActivity.createIntent(this@OpeningActivity)
            startActivity(intent)
        }
        override fun onFailure() {
            AccessGate.openTrialScreen(this@OpeningActivity)
        }

        override fun onCodeRequired(
            deviceId: String,
            nfcTagId: String
        ) {
            val temp = "deviceId:" + deviceId
            val temp2 = "nfcTagId:" + nfcTagId
        }
    }

    private fun handleExtrasIntent() {
        val i2 = this.intent
        if (null == i2 || null == i2.extras){
            return
        }
        ShortcutAction.parseShortcutAction2(i2)
    }

    fun launchMain() {
        val intent = UIDeclareActivity.createIntent(this)
        val component = intent.component
        // The declare-update extra is added only when the intent built by UIDeclareActivity
        // targets NaviKing and SettingsStore reports an update is required.
        val isNaviKing = component?.className == NaviKing::class.java.name
        var clearTask = true
        if (isNaviKing && SettingsStore.isDeclareUpdateRequired(this)) {
            intent.putExtra("extra_show_declare_update", true)
        }
        val firstLaunch = !SettingsStore.isDeclareScreen(this)
        sdkHelper.onLaunchMain(this)
        val hasStartIntent = StartupHelper.checkLaunchIntent(this, intent)
        val noPendingLink = NaviState.getPendingLink() == null
        val pendingGeoIntent = !GeoIntentHandler.isEmpty() && noPendingLink
        val hasShortcut = ShortcutAction.hasShortcutAction2()
        // The task is kept only when nothing is pending: no startup target, no geo intent waiting
        // without a link, no shortcut action, and NaviState active. Example: a repeat launch with
        // NaviState active and nothing pending gives clearTask false and the third flag set.
        if (!hasStartIntent && !pendingGeoIntent && !hasShortcut && NaviState.isActive()) {
            clearTask = false
        }
        // A first launch, before the declare screen has been shown, clears the task whatever
        // clearTask says; both branches set the same value.
        if (firstLaunch) {
            // NEW_TASK | CLEAR_TOP | NO_ANIMATION
            intent.flags = 335609856
        } else if (clearTask) {
            // NEW_TASK | CLEAR_TOP | NO_ANIMATION
            intent.flags = 335609856
        } else {
            // SINGLE_TOP | RESET_TASK_IF_NEEDED | NO_ANIMATION
            intent.flags = 539033600
            // Only the task-keeping path tells NaviState it is being relaunched.
            NaviState.onRelaunch()
        }
        startActivity(intent)
    }

    private fun loadSettingsAsync() {
        object : AsyncTask<String?, Void?, AppInfoResult?>() {
            override fun doInBackground(vararg urls: String?): AppInfoResult? {
                val context = this@OpeningActivity
                // When offline, the permission check is posted to the main thread here. The null result then makes
                // onPostExecute skip everything, so the check runs once.
                if (AppUtils.isNetworkConnected(context)) {
                    // Online, the server result goes to onPostExecute, which stores the dialog and
                    // banner settings and then checks permissions.
                    return ServerApi.getTerminationInfo(context)
                }
                runOnUiThread { checkPermissions() }
                return null
            }

            override fun onPostExecute(appInfoResult: AppInfoResult?) {
                appInfoResult?.apply {
                    // Example: androidVer 806 turns the dialog on, while 805 leaves it off because
                    // the comparison is strictly greater.
                    SettingsStore.DialogContentPrefs.setShowDialog(
                        this@OpeningActivity,
                        androidVer > 805
                    )
                    SettingsStore.DialogContentPrefs.setTerminationTitle(
                        this@OpeningActivity,
                        terminationTitle
                    )
                    SettingsStore.DialogContentPrefs.setTerminationContent(
                        this@OpeningActivity,
                        terminationContent
                    )
                    SettingsStore.DialogContentPrefs.setDiscountTitle(
                        this@OpeningActivity,
                        discountTitle
                    )
                    SettingsStore.DialogContentPrefs.setDiscountSubTitle(
                        this@OpeningActivity,
                        discountSubTitle
                    )
                    SettingsStore.DialogContentPrefs.setDialogContent(
                        this@OpeningActivity,
                        discountContent
                    )
                    SettingsStore.DialogContentPrefs.setDialogImageContent(
                        this@OpeningActivity,
                        discountImageUrl
                    )
                    SettingsStore.DialogContentPrefs.setBannerUrl(
                        this@OpeningActivity,
                        bannerUrl
                    )
                    // Permissions are checked only after every setting is stored, so the screens
                    // that follow read the new values.
                    checkPermissions()
                }
                super.onPostExecute(appInfoResult)
            }
        }.execute("")
    }
}
