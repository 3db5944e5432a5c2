/*
 * Runs the startup screen: a terms declaration dialog when one is required, a download step with a
 * progress dialog, an optional map update, and then a data file check. The checker reports back
 * through onDataReady, onDataPartial or onDataMissing. Those callbacks lead to binding the engine
 * and opening the home screen, a dialog that deletes the map and downloads it again, or the
 * download activity and a retry dialog. The flags showDeclareOnStart and pendingStartup hold the
 * final step back until the declaration is agreed. Each dialog reference is cleared on dismiss and
 * again in onDestroy, so the duplicate-show guards stay correct.
 */
package com.tortafen

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import app.ads.AdManager
import app.audio.NetworkMonitor
import app.base.BaseFragment
import app.download.MapDownloader
import app.util.FileUtils
import app.license.DispatchHelper
import app.res2.BoolIds
import app.res2.DimenIds
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.StringIds
import app.settings.NaviAsyncTask
import app.util.AppDialogs
import util.AppUtils
import app.util.ContactImporter
import app.util.DataFileChecker
import app.util.DialogUtils
import app.util.isAppInForeground
import app.util.FilePaths
import app.util.MapUpdater
import app.util.NotificationHelper
import app.util.PackageVariant
import app.util.PlanStore
import app.util.SettingsStore
import com.tortafen.api.utility.UtilityApi
import com.tortafen.navi.jni.EngineApi
import com.tortafen.service.EngineService
import com.tortafen.ui.UIHome
import com.tortafen.ui.download.UIDBDownloadActivity
import com.tortafen.ui.info.UIBrowser
import com.tortafen.ui.login.UIInfoRegisterMemberRemind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passes itself to DataFileChecker.checkDataFiles as the callback, so the result of the data check
 * comes back to the three overrides below.
 */
class NaviKing : BaseFragment(), DataFileChecker.DataCheckCallback {

    // ================= variables =================
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept so that a second request while this dialog is showing returns early; its dismiss
     * listener resets it to null.
     */
    private var retryDialog: AlertDialog? = null
    private var updateDialog: AlertDialog? = null
    /**
     * The declaration and privacy dialogs replace each other: each one's buttons dismiss it, null
     * its field and show the other.
     */
    private var declareDialog: Dialog? = null
    private var privacyDialog: Dialog? = null
    /**
     * Cancelled in onDestroy and by the privacy dialog's exit button; it is the only handle on the
     * startup coroutine.
     */
    private var startupJob: Job? = null

    /**
     * True while the declaration still needs agreement; initAndStart checks it and defers instead
     * of opening the home screen.
     */
    private var showDeclareOnStart = false
    /**
     * Set only when initAndStart was deferred, so onDeclineAccepted knows it must call
     * initAndStart once the user agrees.
     */
    private var pendingStartup = false
    private var lastOrientation = 0

    companion object {
        @JvmField
        val TAG: String = NaviKing::class.java.simpleName

        fun getHomeActivityClass(context: Activity): Class<*> {
            return if (SettingsStore.isShowRegisterMemberOnFirstUse(context)) {
                UIInfoRegisterMemberRemind::class.java
            } else {
                UIHome.getStartActivity(context)!!
            }
        }
    }

    // ================= lifecycle =================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeded here so the first onConfigurationChanged compares against the real starting
        // orientation.
        lastOrientation = resources.configuration.orientation

        setContentView(LayoutIds.naviKing)
        // Either the intent extra, which is false when absent, or the stored setting forces the
        // declaration dialog.
        showDeclareOnStart =
            intent.getBooleanExtra("extra_show_declare_update", false) ||
                    SettingsStore.isDeclareUpdateRequired(this)

        if (showDeclareOnStart) {
            showDeclareDialog()
        }

        // Startup work runs while the declaration dialog is up; the wait for agreement happens
        // later in initAndStart, not here.
        launchStartupTasks()
    }

    override fun onDestroy() {
        try {
            // Cancelling first stops the main-thread coroutine from moving on to the map update or
            // the data check after the screen is gone.
            startupJob?.cancel()
            startupJob = null
            progressDialog?.let { NaviAsyncTask.dismissDialog(it) }
            progressDialog = null

            declareDialog?.dismiss()
            privacyDialog?.dismiss()
            declareDialog = null
            privacyDialog = null

            retryDialog?.takeIf { it.isShowing }?.dismiss()
            retryDialog = null

            updateDialog?.takeIf { it.isShowing }?.dismiss()
            updateDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only dismisses; the reference is kept, so showProgressDialog can show the same dialog
        // again after resume.
        progressDialog?.let { NaviAsyncTask.dismissDialog(it) }
    }

    // ================= startup =================
    private fun launchStartupTasks() {
        // This scope has no lifecycle owner, so startupJob is the only way to stop it.
        val scope = CoroutineScope(Dispatchers.Main)
        startupJob = scope.launch {
            // Suspends until the download call returns; the resource flag then picks the map
            // update path or goes straight to the data check.
            loadWithProgress()
            if (resources.getBoolean(BoolIds.requiresStorageMigration)) {
                verifyMapStatus()
            } else {
                startMainFlow()
            }
        }
    }

    private suspend fun loadWithProgress() {
        withContext(Dispatchers.Main) {
            // Created once and reused by every show and dismiss callback.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this@NaviKing).apply {
                    setTitle(StringIds.progress_title)
                    setMessage(getString(StringIds.progress_message))
                    isIndeterminate = false
                    setCancelable(false)
                }
            }

            // The three lambdas show the progress dialog, dismiss it, and post a failure toast on
            // the main thread; when each one runs is up to MapDownloader.
            MapDownloader.download(
                this@NaviKing,
                {
                    showProgressDialog()
                },
                {
                    dismissProgressDialog()
                },
                {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(
                            this@NaviKing,
                            StringIds.startup_failed_toast,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            )
        }
    }

    private fun dismissProgressDialog() {
        progressDialog?.let { NaviAsyncTask.dismissDialog(it) }
    }

    private fun showProgressDialog() {
        // When the activity is finishing, destroyed or in the background, the show request is
        // dropped without notice.
        if (!isFinishing && !isDestroyed && isAppInForeground()) {
            progressDialog?.takeIf { !it.isShowing }?.show()
        }
    }

    private suspend fun verifyMapStatus() {
        // Runs only when migration is required, the SDK is at most Q (API 29) and no SD card is
        // selected. The cache is cleared, storage state is refreshed, then the cache is cleared
        // again so later path lookups use the new state.
        if (resources.getBoolean(BoolIds.requiresStorageMigration) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard( this) == SettingsStore.MapDownloadPrefs.noSdcardSelected) {
            FilePaths.clearCachedPaths( this)
            FilePaths.updateStorageState( this)
            FilePaths.clearCachedPaths( this)
        }

        // Any result other than Success, whatever its kind, is handled as missing data.
        val result = MapUpdater.updateMap(applicationContext)
        if (result is MapUpdater.UpdateResult.Success) {
            startMainFlow()
        } else {
            onDataMissing()
        }
    }

    private fun startMainFlow() {
        // Clearing first makes checkDataFiles resolve paths again instead of using cached ones.
        FilePaths.clearCachedPaths(this)
        // Uses the same three-part condition as verifyMapStatus; when it holds, storage state is
        // refreshed and the cache is cleared again.
        if (resources.getBoolean(BoolIds.requiresStorageMigration) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard( this) == SettingsStore.MapDownloadPrefs.noSdcardSelected) {
            FilePaths.updateStorageState(this)
            FilePaths.clearCachedPaths( this)
        }

        if (resources.getBoolean(BoolIds.requiresStorageMigration) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(this) == SettingsStore.MapDownloadPrefs.noSdcardSelected) {
            FilePaths.updateStorageState(this)
            FilePaths.clearCachedPaths( this)
        }
        DataFileChecker.checkDataFiles(this, this)
    }

    // ================= data callback =================
    override fun onDataReady() {
        // The bind flag is stored before the engine starts, on both branches.
        SettingsStore.setEngineHasBind(this, true)
        // An engine that already exists skips binding; otherwise initAndStart runs from the bind
        // callback in initEngine.
        if (!EngineApi.hasEngineCreated()) {
            initEngine()
        } else {
            initAndStart()
        }
    }

    override fun onDataPartial() {
        if (isAppInForeground() && !isFinishing && !isDestroyed) {
            // Returns from onDataPartial when the dialog is already up, so dialogs never stack.
            updateDialog?.takeIf { it.isShowing }?.let { return }
            try {
                // The positive action deletes the whole map directory before opening the download
                // activity.
                updateDialog = AppDialogs.createExitDialog(this) { _, _ ->
                    FileUtils.deleteRecursively(FilePaths.getMapPath(this))
                    startDownloadActivity()
                }.create().apply {
                    setOnDismissListener { updateDialog = null }
                    show()
                }
            } catch (e: WindowManager.BadTokenException) {
                e.printStackTrace()
                NotificationHelper.showAlertNotification(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDataMissing() {
        // On Wi-Fi the download opens with no prompt. With no Wi-Fi and the app in the background,
        // nothing is shown, because this guard runs before showPermissionDialog can post its
        // notification.
        if (NetworkMonitor.getInstance().isWifiConnected) {
            startDownloadActivity()
        } else {
            if (isAppInForeground() && !isFinishing && !isDestroyed) {
                showPermissionDialog()
            }
        }
    }

    // ================= helper flows =================
    private fun initEngine() {
        EngineService.bindAndStart(
            application as MyApplication,
            UtilityApi.getDisplayMetrics(this),
            windowManager.defaultDisplay
        ) { initAndStart() }
    }

    private fun initAndStart() {
        // Example: the data check finishes before the user taps agree, so pendingStartup becomes
        // true and onDeclineAccepted later calls this again with the gate cleared.
        if (showDeclareOnStart) {
            pendingStartup = true
            return
        }
        ContactImporter.startImport(applicationContext)
        configureAnalytics(applicationContext)
        SettingsStore.setShowRegisterMemberOnStart(applicationContext, true)
        AppUtils.sendDeviceInfo(applicationContext)
        handleDeviceFixes()
        initSdk()
        prepareUi()
        // Comes last because openMainActivity finishes this activity.
        openMainActivity()
    }

    private fun prepareUi() {
    }

    private fun configureAnalytics(context: Context) {
        // Returns at once when DispatchHelper.hasPermission is true; otherwise it resets the trip
        // sync flag and fetches plans only when a network is connected.
        if (DispatchHelper.hasPermission(this)) return
        SettingsStore.FavoritePrefs.setHasSyncMemberTripOnce(context, false)
        if (AppUtils.isNetworkConnected(context)) {
            PlanStore.PlanSyncTasks.fetchPlanList(context, null, false)
        }
    }

    private fun handleDeviceFixes() {
        // Only these two variant ids set the check-once-at-start flag; any other id leaves it as
        // it was.
        val googlePlay = PackageVariant.getVariantId( this) == 1006
        val googlePro = PackageVariant.getVariantId( this) == 60
        if (googlePlay || googlePro) {
            SettingsStore.GoogleProLicensePrefs.setCheckOnceWhileStart(this, true)
        }
    }

    private fun initSdk() {
        AdManager.preloadAds(applicationContext)
    }

    private fun openMainActivity() {
        val target = getHomeActivityClass(this)
        val intent = Intent(this, target)
        startActivity(intent)
        // Finishing after the start means Back does not return to this startup screen.
        finish()
    }

    // ================= dialogs =================
    private fun showPermissionDialog() {
        // Outside the foreground, a notification stands in for the dialog.
        if (!isAppInForeground() || isFinishing || isDestroyed) {
            NotificationHelper.showAlternateNotification(applicationContext)
            return
        }
        retryDialog?.takeIf { it.isShowing }?.let { return }
        try {
            // Positive opens the download when a network is connected, or else shows a toast and
            // finishes. Negative closes every activity in this task through finishAffinity.
            retryDialog = DialogUtils.createConfirmBuilder(
                this,
                { _, _ ->
                    if (AppUtils.isNetworkConnected(application)) {
                        startDownloadActivity()
                    } else {
                        UtilityApi.showToast(this, StringIds.map_update_failed_message
                        )
                        finish()
                    }
                },
                { _, _ -> finishAffinity() }
            ).create().apply {
                setOnDismissListener { retryDialog = null }
                show()
            }
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
            NotificationHelper.showAlternateNotification(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startDownloadActivity() {
        val intent = UIDBDownloadActivity.createIntent(
            this,
            2,
            1
        ).apply {
            // Assigning flags replaces whatever createIntent set. NEW_TASK together with
            // CLEAR_TASK clears the existing task, this activity included, before the download
            // activity starts.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            // An exact, case-sensitive match on Build.BRAND decides whether CLEAR_TOP is added.
            if (Build.BRAND != "Xiaomi") addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The stored orientation is always updated, but the dialog is rebuilt only when the
        // orientation actually changed while it was showing.
        val changed = lastOrientation != newConfig.orientation
        lastOrientation = newConfig.orientation
        if (changed && declareDialog?.isShowing == true && !isFinishing) {
            declareDialog?.dismiss()
            // Nulled before the call so the isShowing guard in showDeclareDialog does not return
            // early.
            declareDialog = null
            showDeclareDialog()
        }
    }

    private fun showDeclareDialog() {
        // Prevents a second copy, and prevents showing on a dying activity, which would fail for
        // lack of a window.
        if (declareDialog?.isShowing == true || isFinishing || isDestroyed) return
        declareDialog = Dialog(this).apply {
            // Android requires requestWindowFeature to be called before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LayoutIds.declareDialog)
            // Back and outside taps do nothing, so the user has to choose one of the buttons.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            findViewById<TextView>(ResourceIds.termsLink)
                .setOnClickListener {
                    openWebPage(
                        StringIds.terms_of_service_title,
                        SettingsStore.getDeclareNaviKingTermsUrl(this@NaviKing)
                    )
                }
            findViewById<TextView>(ResourceIds.privacyLink)
                .setOnClickListener {
                    openWebPage(
                        StringIds.privacy_policy_title,
                        SettingsStore.getDeclarePrivacyPolicyUrl(this@NaviKing)
                    )
                }
            findViewById<TextView>(ResourceIds.agreeButton)
                .setOnClickListener { onDeclineAccepted() }
            findViewById<TextView>(ResourceIds.disagreeButton)
                .setOnClickListener {
                    dismiss()
                    // Cleared so that the privacy dialog's back button can build a new declaration
                    // dialog.
                    declareDialog = null
                    showPrivacyDialog()
                }
            // Window styling is applied on show, once the dialog window exists.
            setOnShowListener { styleDialogWindow(this, DimenIds.declareMargin) }
        }
        declareDialog?.show()
    }

    private fun showPrivacyDialog() {
        if (privacyDialog?.isShowing == true || isFinishing || isDestroyed) return
        privacyDialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(LayoutIds.privacyDialog)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            findViewById<TextView>(ResourceIds.backButton)
                .setOnClickListener { dismiss(); privacyDialog = null; showDeclareDialog() }
            findViewById<TextView>(ResourceIds.exitButton)
                .setOnClickListener { dismiss(); startupJob?.cancel(); finishAffinity() }
            setOnShowListener { styleDialogWindow(this, DimenIds.privacyMargin) }
        }
        privacyDialog?.show()
    }

    private fun openWebPage(titleRes: Int, url: String) {
        startActivity(UIBrowser.createIntent(this, getString(titleRes), url))
    }

    /**
     * Makes the background transparent, dims behind it at 0.6, centers it at its content size and
     * lifts it by the given margin.
     */
    private fun styleDialogWindow(dialog: Dialog, marginYRes: Int) {
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.6f)
            setGravity(Gravity.CENTER)
            setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // With center gravity, a negative y moves the window up. Example: a 40px dimension
            // gives y = -40, which places the dialog 40px above center.
            attributes = attributes.apply { y = -resources.getDimensionPixelSize(marginYRes) }
        }
    }

    private fun onDeclineAccepted() {
        // Stores the agreement before clearing the gate, so a later start can read it from
        // settings.
        SettingsStore.setDeclareScreen(this, true)
        declareDialog?.dismiss(); declareDialog = null
        showDeclareOnStart = false
        // When the data is not ready yet, pendingStartup stays false and the later onDataReady
        // proceeds with the gate already open.
        if (pendingStartup) {
            pendingStartup = false
            initAndStart()
        }
    }
}
