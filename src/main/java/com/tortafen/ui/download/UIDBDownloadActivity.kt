/*
 * Hosts the map and data download screen: it renders state from PadDownloadViewModel and turns the
 * view model's one-shot events into dialogs, list updates and analytics. onCreate starts
 * collecting uiStateFlow and events while the activity is at least STARTED. The first onResume
 * runs the network and update check. Every resume then acts on any restart flags that
 * SettingsStore.ServiceRestartState saved while the screen could not show dialogs. The bottom
 * button, the back key and the toolbar home button feed branching handlers that split on pad
 * versus phone and on the current DownloadStatus. Dialogs go through showDialogSafely, which
 * records them in a list so onDestroy can dismiss any that are still open.
 */
package com.tortafen.ui.download

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tortafen.OpeningActivity
import com.tortafen.api.utility.UtilityApi
import com.tortafen.n5.download.DBListViewWidget
import com.tortafen.ui.BaseActivity
import com.tortafen.ui.login.UILoginMain
import app.oblanex.AssetPackErrors
import app.audio.NetworkMonitor
import app.res2.BoolRes
import app.res2.Drawables
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.util.AppDialogs
import util.AppUtils
import app.util.AnalyticsLogger
import app.util.isAppInForeground
import app.util.MapFileCopyTask
import app.util.FilePaths
import app.util.SettingsStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Screen whose visible page is the ViewFlipper child whose index equals the state's DownloadPage
 * code. It keeps only view references, the last rendered status and list hash, and the open
 * dialogs; everything else is read from the view model.
 */
class UIDBDownloadActivity : BaseActivity() {
    companion object {

        // 根據呼叫端選擇的下載情境，組合啟動本頁所需的 Intent。
        @JvmStatic
        fun createIntent(
            activity: Activity,
            downloadType: Int,
            fromWhere: Int
        ): Intent = Intent(activity, UIDBDownloadActivity::class.java).apply {
            // These three extra keys must match the ones read in onRestoreExtras. This builder
            // always sets the disable flag to true.
            putExtra("bundle_disable_bottom_btn", true)
            putExtra("bundle_download_type", downloadType)
            putExtra("bundle_from_where", fromWhere)
            // With CLEAR_TOP, if an instance of this activity is already in the task, the
            // activities above it are closed instead of another copy being stacked on top.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    }

    /**
     * SHOW_CANCEL, TRANSFERRING and UNZIP_PROCESSING are the statuses that renderViewState and
     * handleCancelBehavior treat as downloading. UNKNOWN is the activity's status before the first
     * render.
     */
    enum class DownloadStatus(private val code: Int) {
        CHECK_VERSION(0),
        SHOW_CONFIRM(1),
        SHOW_CANCEL(2),
        SHOW_CONTINUE(3),
        NO_NEW_VERSION(4),
        UNZIP_PROCESSING(5),
        SETUP_DONE(6),
        APP_DOWNLOAD_DONE(9),
        RESTART_TO_DOWNLOAD(10),
        CLOSE_TO_DOWNLOAD(11),
        TRANSFERRING(12),
        WAITING_FOR_WIFI(13),
        UNKNOWN(-1);

        companion object
    }

    /**
     * code is used directly as the ViewFlipper child index, so the flipper's children in the
     * layout must be in the order 0 to 3.
     */
    enum class DownloadPage(val code: Int) {
        PROGRESS_BAR(0),
        DOWNLOAD(1),
        LATEST_VERSION(2),
        NO_RESPONSE_DATA(3)
    }

    /**
     * Created lazily through the factory on first access. Because it is a ViewModel, the same
     * instance is kept across configuration changes of this activity.
     */
    private val viewModel: PadDownloadViewModel by viewModels {
        PadDownloadViewModel.createViewModelFactory(application)
    }

    private lateinit var viewFlipper: ViewFlipper
    private lateinit var linearLayoutTitleVR: LinearLayout
    private lateinit var linearLayoutTitleMap: LinearLayout
    private lateinit var listView: DBListViewWidget
    private lateinit var bottomButton: Button
    private lateinit var adBanner: ImageView
    private lateinit var layoutAppUpdateBanner: View
    private lateinit var tvAppUpdateMessage: TextView
    private lateinit var tvCurrentMapVersion: TextView

    /**
     * Becomes false once the bottom button is pressed and is never set back in this class. After
     * that, the update banner stays hidden for this instance even when the state reports an
     * update.
     */
    private var appUpdateBannerVisible = true

    /**
     * hashCode of the last list handed to listView; it starts at 0. renderViewState rebuilds the
     * rows only when a non-empty list hashes differently.
     */
    private var lastGroupHash: Int = 0
    /**
     * Status from the previous render, kept so renderViewState can tell that a download has just
     * stopped.
     */
    private var status: DownloadStatus = DownloadStatus.UNKNOWN
    /**
     * Every dialog shown through showDialogSafely; each one removes itself when dismissed.
     */
    private val dialogs = ArrayList<AlertDialog>()
    /**
     * Makes onResume run startInitialDownloadCheck only on this instance's first resume.
     */
    private var shouldRefresh: Boolean = true

    /**
     * Binds every lateinit view. Reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun prepareLayout() {
        super.prepareLayout()
        viewFlipper = findViewById(ResourceIds.view_flipper)
        linearLayoutTitleVR = findViewById(ResourceIds.linear_layout_title_vr)
        linearLayoutTitleMap = findViewById(ResourceIds.linear_layout_title_map)
        listView = findViewById(ResourceIds.list_view)
        bottomButton = findViewById(ResourceIds.bottom_button)
        adBanner = findViewById(ResourceIds.ad_banner)
        layoutAppUpdateBanner = findViewById(ResourceIds.layout_app_update_banner)
        tvAppUpdateMessage = findViewById(ResourceIds.tv_app_update_message)
        tvCurrentMapVersion = findViewById(ResourceIds.tv_current_map_version)
    }

    /**
     * The bottom button is the only click target wired here, and all its logic goes through
     * onBottomButtonClick.
     */
    override fun bindClickListeners() = bottomButton.setOnClickListener { onBottomButtonClick(it) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After rotation the screen height changes, so the ad banner is resized to a third of the
        // new height.
        updateAdBannerHeight()
    }

    /**
     * State collection starts before the listeners are bound. updateTitleVisibility reads the view
     * model's category as it stands at this moment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observeViewModelState()
        bindClickListeners()
        updateTitleVisibility()
        // Restart flags are reset each time the activity is created, so only flags saved after
        // creation reach executeRestartIfNeeded.
        clearObsoleteDownloadFlags()
    }

    override fun onResume() {
        super.onResume()
        // Later resumes skip the network and update check but still reach executeRestartIfNeeded.
        // Restart requests saved while the app was in the background are therefore acted on when
        // it returns.
        if (shouldRefresh) {
            shouldRefresh = false
            startInitialDownloadCheck()
        }
        executeRestartIfNeeded()
    }

    override fun onDestroy() {
        // onDestroy 時逐一關閉尚存的對話框，避免視窗洩漏。
        dialogs.toList().forEach { dialog ->
            try {
                if (dialog.isShowing) dialog.dismiss()
            } catch (e: Exception) {
                logException("onDestroy: dismiss dialog failed", e)
            }
        }
        dialogs.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up button follows the same path as the hardware back key.
        if (item.itemId == android.R.id.home) {
            handleBackRequest()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The back key is always consumed, so the default finish never runs. handleBackRequest alone
     * decides whether to finish, move to the background or kill the process.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBackRequest()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int = LayoutIds.activity_db_download

    override fun getActivityName(): String = getString(ResourceIds2.activity_db_download)

    /**
     * The values come from the activity's intent. A missing extra falls back to false or code 0
     * before fromCode runs, and a null extras bundle leaves the view model uninitialized.
     */
    override fun onRestoreExtras(extras: Bundle?) {
        if (extras == null) return
        val disableButton = intent.getBooleanExtra("bundle_disable_bottom_btn", false)
        val type = DownloadType.fromCode(intent.getIntExtra("bundle_download_type", 0))
        val from = PanelState.fromCode(intent.getIntExtra("bundle_from_where", 0))
        // is_pad is a configuration-qualified boolean resource, so its value depends on the
        // device's resource configuration.
        val isPad = resources.getBoolean(BoolRes.is_pad)
        viewModel.initialize(disableButton, type, from, isPad)
    }

    /**
     * Any press hides the update banner for good. On a pad in SHOW_CONFIRM, handleConfirmShown may
     * take over the press by opening a storage dialog. In that case handleBottomButton runs later
     * from onStorageChoiceConfirm, or not at all. The entry analytics event is logged only when
     * the status is SHOW_CONFIRM.
     */
    private fun onBottomButtonClick(view: View) {
        hideAppUpdateBanner()
        val checked = hasCheckedItems()
        if (handleConfirmShown(checked)) return
        if (viewModel.uiStateFlow.value.status == DownloadStatus.SHOW_CONFIRM) {
            if (viewModel.uiStateFlow.value.isPad) logPadDownloadEntry()
            else logUnknownEntry()
        }
        viewModel.handleBottomButton(checked)
    }

    /**
     * Coming from OPENING, the activity moves to the background and finishes while the monitor
     * reports a download or the view model is not interactable. Otherwise the whole process is
     * killed, and it is also killed if any of these checks throws. Any other entry goes to
     * finishOrClose.
     */
    private fun handleBackPress() {
        val state = viewModel.uiStateFlow.value
        if (state.entry == PanelState.OPENING) {
            try {
                if (NetworkMonitor.getInstance().isDownloading || !viewModel.isInteractable()) {
                    // A failure to move the task back is ignored, so finish still runs.
                    try { moveTaskToBack(true) } catch (_: Exception) {}
                    finish()
                } else {
                    UtilityApi.killProcess()
                }
            } catch (_: Exception) {
                UtilityApi.killProcess()
            }
        } else {
            finishOrClose()
        }
    }

    /**
     * The view model's canFinishOnBack flag chooses between finishing this screen only and
     * AppUtils.closeApp.
     */
    private fun finishOrClose() {
        if (viewModel.uiStateFlow.value.canFinishOnBack) {
            finish()
        } else {
            AppUtils.closeApp()
        }
    }

    /**
     * Restart flags are always cleared. From OPENING the task is only moved to the background and
     * this activity stays alive; from any other entry it finishes.
     */
    private fun leaveDownloadPage() {
        SettingsStore.ServiceRestartState.resetRestartState(this)
        if (viewModel.uiStateFlow.value.entry == PanelState.OPENING) {
            moveTaskToBack(true)
            return
        }
        finish()
    }

    private fun onCancelDialog(dialog: DialogInterface, which: Int) = dialog.dismiss()

    /**
     * This is the only button of the exit dialog. dialog.dismiss runs before the coroutine body,
     * because delay suspends it for 100 ms. On a pad the app restarts through OpeningActivity
     * after the cached paths are cleared; on a phone the process kills itself. The launch is tied
     * to lifecycleScope, so destroying the activity during the delay cancels both paths.
     */
    private fun onRetryDownload(dialog: DialogInterface, which: Int) {
        SettingsStore.ServiceRestartState.resetRestartState(this)
        viewModel.setTargetState(DownloadPage.LATEST_VERSION)
        lifecycleScope.launch {
            delay(100)
            if (resources.getBoolean(BoolRes.is_pad)) {
                FilePaths.clearCachedPaths(this@UIDBDownloadActivity)
                finish()
                OpeningActivity.launchFrom(this@UIDBDownloadActivity)
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(0)
            }
        }
        dialog.dismiss()
    }

    /**
     * repeatOnLifecycle cancels both collectors when the activity stops and starts them again on
     * the next start. The state flow then delivers its latest value, so the screen re-renders on
     * return.
     */
    private fun observeViewModelState() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiStateFlow.collect { renderViewState(it) } }
                launch { viewModel.events.collect { handleViewEvent(it) } }
            }
        }
    }

    /**
     * Events not listed here fall to the else branch and are ignored.
     */
    private fun handleViewEvent(event: DownloadEvent) {
        when (event) {
            is DownloadEvent.StartDownload -> showDownloadStarted(event.name, event.size, event.path)
            is DownloadEvent.ShowLoginRequired -> showLoginRequiredDialog()
            is DownloadEvent.ShowResetDialog -> showResetDialog()
            is DownloadEvent.ShowExitDialog -> showExitDialog()
            is DownloadEvent.RestartDownload -> launchDownloadRestart()
            is DownloadEvent.FinishActivity -> finish()
            is DownloadEvent.RequestCellularConfirm -> requestCellularConfirmation()
            is DownloadEvent.LogEntry -> logFromEntry()
            is DownloadEvent.LogCellular -> logCellularConfirmation()
            is DownloadEvent.LogSuccess -> logDownloadSuccess()
            is DownloadEvent.ErrorStatus -> logError(event.code, event.stage, event.detail)
            is DownloadEvent.ShowStorageDialog -> showInsufficientStorageDialog(event.location, event.required, event.available)
            is DownloadEvent.ShowErrorCodeDialog -> showErrorCodeDialog(event.code, event.message)
            is DownloadEvent.LogFallback -> logFallbackError(event.code)
            else -> Unit
        }
    }

    /**
     * Acts only on a pad running API 29 or lower when no download storage has been chosen yet; on
     * API 30 and above it returns at once. In that case it asks FilePaths to update its storage
     * state.
     */
    private fun maybeRequestStoragePermission() {
        if (!viewModel.uiStateFlow.value.isPad) return
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return
        val selected = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(this)
        if (selected != SettingsStore.MapDownloadPrefs.noSdcardSelected) return
        FilePaths.updateStorageState(this)
    }

    /**
     * pendingBytes is read 500 ms after prepareRestart. If it is above 0, the DOWNLOAD page comes
     * back with an enabled restart button. If it is 0, progress is cleared, the PROGRESS_BAR page
     * shows a start button, and the list is reloaded.
     */
    private fun launchDownloadRestart() {

        viewModel.prepareRestart()
        lifecycleScope.launch {
            delay(500)
            if (viewModel.uiStateFlow.value.pendingBytes > 0L) {
                viewModel.setTargetState(DownloadPage.DOWNLOAD)
                // This sets the button directly without updating its tag. renderViewState will
                // redraw it on the next status change.
                updateBottomButton(DownloadStatus.RESTART_TO_DOWNLOAD, true, true)
            } else {
                viewModel.clearProgress()
                setDownloadControls(true)
                viewModel.loadDownloadList()
            }
        }
    }

    /**
     * When there is no network, no update check is made: the NO_RESPONSE_DATA page and a toast are
     * shown instead. A later check happens only through another path, because shouldRefresh is
     * already false.
     */
    private fun startInitialDownloadCheck() {
        maybeRequestStoragePermission()
        if (!AppUtils.isNetworkConnected(this)) {
            viewModel.setTargetState(DownloadPage.NO_RESPONSE_DATA)
            UtilityApi.showToast(this, getString(ResourceIds2.network_unavailable))
            return
        }
        viewModel.checkForUpdates()
    }

    /**
     * Applies one state emission to the views: page, list rows, progress text, colors, bottom
     * button, version text and banner. It may call itself once after rows are rebuilt.
     */
    private fun renderViewState(state: DownloadViewState) {
        if (viewFlipper.displayedChild != state.page.code) {
            viewFlipper.displayedChild = state.page.code
        }

        // Equality is by hashCode. If the list goes from [A, B] to empty, no rebuild happens and
        // lastGroupHash keeps the hash of [A, B]. When [A, B] comes back later, it is therefore
        // not rebuilt either.
        val newGroupHash = state.downloadList.hashCode()
        val groupChanged = state.downloadList.isNotEmpty() && lastGroupHash != newGroupHash
        val isDownloading = state.status == DownloadStatus.SHOW_CANCEL ||
                state.status == DownloadStatus.TRANSFERRING ||
                state.status == DownloadStatus.UNZIP_PROCESSING
        val wasDownloading = status == DownloadStatus.SHOW_CANCEL ||
                status == DownloadStatus.TRANSFERRING ||
                status == DownloadStatus.UNZIP_PROCESSING
        status = state.status

        // There are three cases: a changed list is rebuilt and its rows refreshed once they exist;
        // an unchanged list during a download only refreshes the rows; a download that has just
        // ended clears the queue and progress and rebuilds the rows. In the re-render after that
        // rebuild, the status field is no longer a downloading one and the hash is unchanged, so
        // no branch fires again.
        if (groupChanged) {
            lastGroupHash = newGroupHash
            listView.setItems(ArrayList(state.downloadList)) {
                listView.setActiveGroup(state.status)
                if (isDownloading) refreshListWhenReady()
            }
        } else if (isDownloading) {
            refreshListWhenReady()
        } else if (wasDownloading) {
            // Both queue values are reset to -1 and the progress to empty text at 0 before the
            // rows are rebuilt.
            listView.showQueuePosition(-1, -1)
            listView.updateProgress("", 0f)
            listView.setItems(ArrayList(state.downloadList)) {
                listView.setActiveGroup(state.status)
                // The rebuilt rows are ready only now: the text below went to the old row.
                renderViewState(viewModel.uiStateFlow.value)
            }
        }

        // The dialog is shown once, and the code is then cleared in the view model. While the
        // activity is not alive the code stays set, so a later emission shows it.
        state.errorCode?.let {
            if (isActivityAlive()) {
                showErrorDialog(it)
                viewModel.clearErrorCode()

            }
        }

        // Message order is: the explicit text, then the text resource, then the "downloading" text
        // when progress is 0 or more, and otherwise an empty string. A negative progress (none, as after
        // a cancel) leaves the row's text as it is.
        val messageText = state.message ?: state.messageRes?.let { getString(it) } ?: if (state.progress >= 0f) getString(ResourceIds2.downloading) else ""
        // The indeterminate flag takes priority over progress. When it is false and progress is
        // negative, the row's text and bar are left unchanged.
        if (state.isIndeterminate) {
            listView.showIndeterminate(messageText)
        } else if (state.progress >= 0f) {
            listView.updateProgress(messageText, state.progress)
        }
        if (state.isNormalColor) {
            listView.setTextColorNormal()
        } else {
            listView.setTextColorHighlight()
        }

        // The tag holds the last status applied by this method. If bottomEnabled or bottomVisible
        // changes while the status stays the same, the change is not applied here.
        if (bottomButton.tag != state.status) {
            updateBottomButton(state.status, state.bottomEnabled, state.bottomVisible)
            bottomButton.tag = state.status
        }

        // Version text and banner are updated on every emission, whatever else changed.
        updateMapVersionText(state)
        updateAppUpdateBanner(state)
    }

    /**
     * true selects the PROGRESS_BAR page and false selects DOWNLOAD. In both cases the button
     * takes the SHOW_CONFIRM look and is made visible and enabled.
     */
    private fun setDownloadControls(isPadSpecial: Boolean) {

        if (isPadSpecial) {
            viewModel.setTargetState(DownloadPage.PROGRESS_BAR)
        } else {
            viewModel.setTargetState(DownloadPage.DOWNLOAD)
        }
        val status = DownloadStatus.SHOW_CONFIRM
        listView.setActiveGroup(status)
        updateBottomButtonAppearance(status)
        bottomButton.visibility = View.VISIBLE
        bottomButton.isEnabled = true

        listView.setActiveGroup(status)
    }

    /**
     * Unlike updateBottomButton, this takes visibility, enabled state and background from a
     * ButtonConfig as well. Entries that leave out backgroundRes get ButtonConfig's default
     * background.
     */
    private fun updateBottomButtonAppearance(status: DownloadStatus) {
        val config = when (status) {
            DownloadStatus.SHOW_CONFIRM,
            DownloadStatus.WAITING_FOR_WIFI ->
                PadDownloadViewModel.ButtonConfig(ResourceIds2.start_download, backgroundRes = Drawables.drawable_h_red)
            DownloadStatus.SHOW_CANCEL,
            DownloadStatus.UNZIP_PROCESSING ->
                PadDownloadViewModel.ButtonConfig(ResourceIds2.cancel_download, backgroundRes = Drawables.drawable_h_purple)
            DownloadStatus.SHOW_CONTINUE -> PadDownloadViewModel.ButtonConfig(ResourceIds2.continue_download)
            DownloadStatus.SETUP_DONE -> PadDownloadViewModel.ButtonConfig(ResourceIds2.setup_done)
            DownloadStatus.APP_DOWNLOAD_DONE -> PadDownloadViewModel.ButtonConfig(ResourceIds2.app_download_done)
            DownloadStatus.RESTART_TO_DOWNLOAD -> PadDownloadViewModel.ButtonConfig(ResourceIds2.restart_to_download)
            DownloadStatus.CLOSE_TO_DOWNLOAD -> PadDownloadViewModel.ButtonConfig(ResourceIds2.close_to_download)
            DownloadStatus.TRANSFERRING -> PadDownloadViewModel.ButtonConfig(ResourceIds2.close_to_download, false, false)
            DownloadStatus.NO_NEW_VERSION -> PadDownloadViewModel.ButtonConfig(ResourceIds2.start_download)
            else -> PadDownloadViewModel.ButtonConfig(ResourceIds2.start_download, backgroundRes = Drawables.drawable_h_red)
        }
        bottomButton.visibility = if (config.visible) View.VISIBLE else View.GONE
        bottomButton.isEnabled = config.enabled
        bottomButton.text = getString(config.textRes)
        bottomButton.setBackgroundResource(config.backgroundRes)
    }

    /**
     * Confirming runs performReset; cancelling only dismisses.
     */
    private fun showResetDialog() {
        val builder = AlertDialog.Builder(this)
            .setTitle(ResourceIds2.reset_download_title)
            .setMessage(ResourceIds2.reset_download_message)
            .setPositiveButton(ResourceIds2.reset_download_confirm) { dialog, which -> onResetConfirmed(dialog, which) }
            .setNegativeButton(android.R.string.cancel) { dialog, which -> onCancelDialog(dialog, which) }

        showDialogSafely(builder)
    }

    private fun onResetConfirmed(dialog: DialogInterface, which: Int) = performReset()

    /**
     * Restart flags are reset first, then the view model's download state, then the cached file
     * paths.
     */
    private fun performReset() {
        SettingsStore.ServiceRestartState.resetRestartState(this)
        viewModel.resetDownload()
        FilePaths.clearCachedPaths(this)
    }

    /**
     * When the activity is not alive, it only marks a restart as pending, and
     * executeRestartIfNeeded reopens this dialog on a later resume. On a non-pad device it does
     * nothing. Confirming hands the reset to the view model.
     */
    fun showPadResetDialog() {
        if (!isActivityAlive()) {
            SettingsStore.ServiceRestartState.markRestartPending()
            return
        }
        if (resources.getBoolean(BoolRes.is_pad)) {
            val builder = AlertDialog.Builder(this)
                .setTitle(ResourceIds2.reset_download_title)
                .setMessage(ResourceIds2.reset_download_message)
                .setPositiveButton(ResourceIds2.reset_download_confirm) { _, _ -> viewModel.confirmPadReset() }
                .setNegativeButton(android.R.string.cancel) { dialog, which -> onCancelDialog(dialog, which) }
            showDialogSafely(builder)
        }
    }

    /**
     * The two flags are independent, so one resume can open both the pad reset dialog and the exit
     * dialog. consumeRestartPending pairs with markRestartPending in showPadResetDialog, and
     * checkRestartPending pairs with saveRestartPending in showExitDialog.
     */
    private fun executeRestartIfNeeded() {
        if (isAppInForeground() && !isFinishing) {
            if (SettingsStore.ServiceRestartState.consumeRestartPending()) {
                showPadResetDialog()
            }
            if (SettingsStore.ServiceRestartState.checkRestartPending(this)) {
                showExitDialog()
            }
        }
    }

    /**
     * A failure here is only logged, so onCreate continues.
     */
    private fun clearObsoleteDownloadFlags() {
        try {
            SettingsStore.ServiceRestartState.resetRestartState(this)
        } catch (e: Exception) {
            logException("clearObsoleteDownloadFlags error", e)
        }
    }

    /**
     * The dialog cannot be cancelled and its one button runs onRetryDownload. While the app is in
     * the background or finishing, the request is saved instead, and executeRestartIfNeeded shows
     * it on a later resume.
     */
    private fun showExitDialog() {
        if (!isFinishing && isAppInForeground()) {
            val builder = AlertDialog.Builder(this)
                .setTitle(ResourceIds2.restart_app_title)
                .setMessage(getString(ResourceIds2.restart_app_message))
                .setCancelable(false)
                .setNegativeButton(ResourceIds2.restart_app_button) { dialog, which -> onRetryDownload(dialog, which) }
            showDialogSafely(builder)

        } else {
            SettingsStore.ServiceRestartState.saveRestartPending(this)
        }
    }

    /**
     * Its only button opens the login screen; AlertDialog dismisses itself when a button is
     * pressed.
     */
    private fun showLoginRequiredDialog() {
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(ResourceIds2.login_required_title))
            .setMessage(getString(ResourceIds2.login_required_message))
            .setPositiveButton(getString(ResourceIds2.login_required_go_login)) { dialog, which -> openLoginScreen(dialog, which) }

        showDialogSafely(builder)
    }

    private fun openLoginScreen(dialog: DialogInterface, which: Int) {
        startActivity(UILoginMain.createIntent(this, 15))
    }

    /**
     * Returns null without showing anything when the activity is finishing or destroyed, or when
     * create or show throws. The dialog is recorded before show, so onDestroy can reach it.
     */
    private fun showDialogSafely(builder: AlertDialog.Builder): AlertDialog? {
        if (isFinishing || isDestroyed) return null
        return try {
            val dialog = builder.create().also { created ->
                created.setOnDismissListener { dialogs.remove(created) }
                dialogs.add(created)
            }
            dialog.show()
            dialog
        } catch (e: Exception) {
            logException("safeShowDialog failed", e)
            null
        }
    }

    /**
     * Records the throwable in Crashlytics as a non-fatal report.
     */
    private fun logException(message: String, throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * The background is changed only for the confirm or wait, the cancel or unzip, and the
     * fallback cases. Other statuses keep the previous background, so going from SHOW_CANCEL to
     * SHOW_CONTINUE leaves the purple background.
     */
    private fun updateBottomButton(status: DownloadStatus, enabled: Boolean, visible: Boolean) {
        bottomButton.isEnabled = enabled
        bottomButton.visibility = if (visible) View.VISIBLE else View.GONE
        when (status) {
            DownloadStatus.SHOW_CONFIRM,
            DownloadStatus.WAITING_FOR_WIFI -> {
                bottomButton.text = getString(ResourceIds2.start_download)
                bottomButton.setBackgroundResource(Drawables.drawable_h_red)
            }
            DownloadStatus.SHOW_CANCEL,
            DownloadStatus.UNZIP_PROCESSING -> {
                bottomButton.text = getString(ResourceIds2.cancel_download)
                bottomButton.setBackgroundResource(Drawables.drawable_h_purple)
            }
            DownloadStatus.SHOW_CONTINUE -> bottomButton.text = getString(ResourceIds2.continue_download)
            DownloadStatus.SETUP_DONE -> bottomButton.text = getString(ResourceIds2.setup_done)
            DownloadStatus.APP_DOWNLOAD_DONE -> bottomButton.text = getString(ResourceIds2.app_download_done)
            DownloadStatus.RESTART_TO_DOWNLOAD -> bottomButton.text = getString(ResourceIds2.restart_to_download)
            DownloadStatus.CLOSE_TO_DOWNLOAD,
            DownloadStatus.TRANSFERRING -> bottomButton.text = getString(ResourceIds2.close_to_download)
            else -> {
                bottomButton.text = getString(ResourceIds2.start_download)
                bottomButton.setBackgroundResource(Drawables.drawable_h_red)
            }
        }
    }

    /**
     * A null version shows the unknown text; otherwise the version is formatted into the resource
     * string.
     */
    private fun updateMapVersionText(state: DownloadViewState) {
        val version = state.mapVersion
        val versionText = version?.let { getString(ResourceIds2.current_map_version, it) }
            ?: getString(ResourceIds2.current_map_version_unknown)
        tvCurrentMapVersion.text = versionText
    }

    /**
     * The banner shows only when the state reports an app update and the bottom button has not
     * been pressed. When hidden, its click listener is removed as well.
     */
    private fun updateAppUpdateBanner(state: DownloadViewState) {
        if (!state.hasAppUpdate || !appUpdateBannerVisible) {
            layoutAppUpdateBanner.visibility = View.GONE
            layoutAppUpdateBanner.setOnClickListener(null)
            return
        }
        layoutAppUpdateBanner.visibility = View.VISIBLE
        val message = getString(ResourceIds2.app_update_available)
        tvAppUpdateMessage.text = message
        layoutAppUpdateBanner.setOnClickListener { openPlayStore() }
    }

    private fun hideAppUpdateBanner() {
        appUpdateBannerVisible = false
        layoutAppUpdateBanner.visibility = View.GONE
        layoutAppUpdateBanner.setOnClickListener(null)
    }

    /**
     * Tries the market scheme first. If no activity handles it, the same listing opens through its
     * https URL. NEW_TASK opens the store in a separate task.
     */
    private fun openPlayStore() {
        val packageName = packageName
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(intent)
        }
    }

    /**
     * Integer division: a screen 1920 pixels high gives a 640-pixel banner.
     */
    private fun updateAdBannerHeight() {
        val point = AppUtils.getScreenSize(this)
        adBanner.layoutParams.height = point.y / 3
    }

    /**
     * Posting runs the update later on the UI thread, after the current call (such as setItems)
     * returns.
     */
    private fun refreshListWhenReady() {
        if (isFinishing || isDestroyed) return
        listView.post { applyProcessingStateToList() }
    }

    /**
     * Row i is paired with the view model's download item i. Badges are hidden first, then every
     * row with an item whose category is not 10 or 11 is shown; a failure on one row is logged and
     * the loop goes on. On a pad, the queue position comes from the group metadata.
     */
    private fun applyProcessingStateToList() {
        if (listView.childCount == 0 || viewModel.downloadCount == 0) return
        hideListItemBadges()
        for (i in 0 until listView.childCount) {
            val dl = viewModel.getDownloadItem(i)
            if (dl != null && !isCancelErrorCode(dl.category)) {
                try {
                    listView.showItem(i)
                } catch (e: Exception) {
                    logException("applyProcessingStateToListView failed at index $i", e)
                }
            }
        }
        if (resources.getBoolean(BoolRes.is_pad)) {
            val meta = viewModel.getGroupMetadata()
            listView.showQueuePosition(meta.category, meta.groupSize)
        }
    }

    /**
     * INVISIBLE keeps each badge's space in the row. Rows without a badge view, or missing child
     * views, are skipped.
     */
    private fun hideListItemBadges() {
        for (i in 0 until listView.childCount) {
            val item = listView.getChildAt(i) ?: continue
            item.findViewById<View>(ResourceIds.item_badge)?.visibility = View.INVISIBLE
        }
    }

    private fun isCancelErrorCode(value: Int): Boolean {
        return value == 10 || value == 11
    }

    /**
     * All three must hold: app in the foreground, not finishing, not destroyed.
     */
    fun isActivityAlive(): Boolean {
        return isAppInForeground() && !isFinishing && !isDestroyed
    }

    /**
     * Checks the single most recent task returned. It reports true when that task holds more than
     * one activity, and false for a null or empty result.
     */
    fun hasOtherActivitiesInTask(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = manager.getRunningTasks(1)
        if (runningTasks != null && runningTasks.isNotEmpty()) {
            return runningTasks[0].numActivities > 1
        }
        return false
    }

    /**
     * Selecting an item triggers no callback of its own; only the confirm and cancel buttons act.
     */
    private fun showStorageChoiceDialog(checked: Boolean) {
        AppDialogs.showStorageChoiceDialog(
            this,
            { _, _ -> },
            { dialog, _ -> onStorageChoiceConfirm(checked, dialog) },
            { dialog, _ -> onStorageChoiceCancel(dialog) }
        )
    }

    private fun onStorageChoiceCancel(dialog: DialogInterface) = dialog.dismiss()

    /**
     * The checked position of the dialog's list is used as the storage type. The space check runs
     * before dismiss. With enough space, the choice is saved, cached paths are cleared and the
     * press continues as a bottom-button press. Otherwise nothing is saved and the shortage dialog
     * opens.
     */
    private fun onStorageChoiceConfirm(isPadSpecial: Boolean, dialog: DialogInterface) {
        val axis = dialog as AlertDialog
        val selectedPos = axis.listView.checkedItemPosition
        val hasSpace = hasEnoughSpace(selectedPos)
        dialog.dismiss()
        if (hasSpace) {
            SettingsStore.MapDownloadPrefs.setSelectedDownloadSdcard(this, selectedPos)
            FilePaths.clearCachedPaths(this)
            logPadDownloadEntry()
            viewModel.handleBottomButton(isPadSpecial)
        } else {
            showSpaceInsufficientDialog(selectedPos)
        }
    }

    /**
     * With code 5 the label is from=pad_fallback|original_error=5.
     */
    private fun logFallbackError(code: Int) {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_download),
            "from=pad_fallback|original_error=$code"
        )
    }

    /**
     * Used on phones; the pad path logs the pad_download action instead.
     */
    private fun logUnknownEntry() {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_download),
            "entry=" + entryName(viewModel.uiStateFlow.value.entry)
        )
    }

    private fun logPadDownloadEntry() {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_pad_download),
            "entry=" + entryName(viewModel.uiStateFlow.value.entry)
        )
    }

    /**
     * A non-empty detail is used as the label unchanged. With no detail, stage unzip and code 3
     * give stage=unzip|error_code=3, and with no stage either the label is error_code=3.
     */
    private fun logError(code: Int, stage: String, detail: String) {
        var label = detail
        if (label.isEmpty()) {
            label = if (stage.isNotEmpty()) {
                "stage=$stage|error_code=$code"
            } else {
                "error_code=$code"
            }
        }
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_download_error),
            label
        )
    }

    private fun logFromEntry() {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_download_entry),
            "from=" + entryName(viewModel.uiStateFlow.value.entry)
        )
    }

    private fun logDownloadSuccess() {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_download_success),
            "result=success"
        )
    }

    private fun logCellularConfirmation() {
        AnalyticsLogger.logEvent2(
            this,
            getString(ResourceIds2.event_category_download),
            getString(ResourceIds2.event_action_cellular_confirmation),
            "network=cellular_confirmation"
        )
    }

    /**
     * True only when some checked row inside the list's bounds has an item with category 0. If
     * rows 0 and 1 are checked with categories 11 and 0, the result is true because of row 1. An
     * empty list gives false.
     */
    private fun hasCheckedItems(): Boolean {
        val pos = listView.checkedItemPositions
        val list = viewModel.uiStateFlow.value.downloadList
        if (list.isEmpty()) return false
        val size = list.size
        for (i in 0 until size) {
            if (pos.get(i, false)) {
                val state = viewModel.getDownloadItem(i)
                if (state != null && state.category == 0) return true
            }
        }
        return false
    }

    /**
     * The scaled pending size is compared with the free space of the chosen storage, and any
     * unrecognised position is checked against internal storage. The test is strict, so free space
     * exactly equal to the requirement counts as not enough.
     */
    private fun hasEnoughSpace(selectedPos: Int): Boolean {
        val required = MapFileCopyTask.scaleSize(viewModel.uiStateFlow.value.pendingBytes)
        val internalFree = FilePaths.getInternalSdcardSize(this)
        val externalFree = FilePaths.getExternalSdcardSize(this)
        return when (selectedPos) {
            SettingsStore.MapDownloadPrefs.defaultTypeZero ->
                internalFree - required > 0
            SettingsStore.MapDownloadPrefs.defaultDownloadType ->
                externalFree - required > 0
            else -> internalFree - required > 0
        }
    }

    /**
     * Picks the free space the same way as hasEnoughSpace, so the numbers in the dialog match the
     * check that failed.
     */
    private fun showSpaceInsufficientDialog(selectedPos: Int) {
        val requiredSize = MapFileCopyTask.scaleSize(viewModel.uiStateFlow.value.pendingBytes)
        val internalFree = FilePaths.getInternalSdcardSize(this)
        val externalFree = FilePaths.getExternalSdcardSize(this)
        val freeSpace = if (selectedPos == SettingsStore.MapDownloadPrefs.defaultTypeZero) {
            internalFree
        } else if (selectedPos == SettingsStore.MapDownloadPrefs.defaultDownloadType) {
            externalFree
        } else {
            internalFree
        }
        val title = getString(ResourceIds2.storage_space_insufficient_title)
        val message = getString(
            ResourceIds2.storage_space_insufficient_message,
            AppUtils.formatGigabytes(freeSpace),
            AppUtils.formatGigabytes(requiredSize)
        )
        val builder = AppDialogs.createOptionalDialog(this, title, message, AppDialogs.createDismissListener())
        showDialogSafely(builder)
    }

    /**
     * The dialog has no title; its text is the AssetPackErrors message for the code.
     */
    private fun showErrorDialog(errorCode: Int) {
        val builder = AppDialogs.createOptionalDialog(
            this,
            null,
            AssetPackErrors.messageFor(errorCode),
            AppDialogs.createDismissListener()
        )
        showDialogSafely(builder)
    }

    /**
     * The first choice cancels the monitor's transfer and leaves the page. The second cancels
     * through the view model and then goes back.
     */
    private fun showCancelConfirmDialog() {
        val builder = AppDialogs.createTwoChoiceDialog(
            this,
            { dialog, which -> onCancelConfirmExit(dialog, which) },
            { dialog, which -> onCancelConfirmResume(dialog, which) }
        )
        showDialogSafely(builder)
    }

    /**
     * Returns true when it has taken over the press by opening a dialog. This happens only on a
     * pad in SHOW_CONFIRM at API 29 or lower. With no storage chosen and a mismatch, the choice
     * dialog opens. With a chosen storage that lacks space, the shortage dialog opens. With no
     * storage chosen and external size 0, it returns false and the download proceeds.
     */
    private fun handleConfirmShown(checked: Boolean): Boolean {
        val state = viewModel.uiStateFlow.value
        if (!state.isPad || state.status != DownloadStatus.SHOW_CONFIRM) return false
        maybeRequestStoragePermission()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return false

        val selected = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(this)
        return when {
            selected == SettingsStore.MapDownloadPrefs.noSdcardSelected && hasStorageMismatch() -> {
                showStorageChoiceDialog(checked)
                true
            }
            selected != SettingsStore.MapDownloadPrefs.noSdcardSelected && !hasEnoughSpace(selected) -> {
                showSpaceInsufficientDialog(selected)
                true
            }
            else -> false
        }
    }

    /**
     * External size 0 always gives false. Any positive external size that differs from the
     * internal size gives true.
     */
    private fun hasStorageMismatch(): Boolean {
        val internalFree = FilePaths.getInternalSdcardSize(this)
        val externalFree = FilePaths.getExternalSdcardSize(this)
        return externalFree > 0 && internalFree != externalFree
    }

    /**
     * On a pad, the confirmation appears only when no pad job is pending and the view model is not
     * interactable. On a phone, it appears for any downloading status or when the view model is
     * not interactable. In every other case the restart flags are cleared and handleBackPress
     * decides how to leave.
     */
    private fun handleCancelBehavior() {
        if (viewModel.uiStateFlow.value.isPad) {
            val isPadPending = viewModel.uiStateFlow.value.isPadPending
            val shouldShowConfirm = !isPadPending && !viewModel.isInteractable()

            if (shouldShowConfirm) {
                showCancelConfirmDialog()
            } else {
                SettingsStore.ServiceRestartState.resetRestartState(this)
                handleBackPress()
            }
            return
        }

        val status = viewModel.uiStateFlow.value.status
        val isUiDownloading = status == DownloadStatus.SHOW_CANCEL ||
                status == DownloadStatus.TRANSFERRING ||
                status == DownloadStatus.UNZIP_PROCESSING
        val isServiceDownloading =
            isUiDownloading && NetworkMonitor.getInstance().isDownloading
        val shouldShowConfirm = isUiDownloading ||
                isServiceDownloading ||
                !viewModel.isInteractable()

        if (shouldShowConfirm) {
            showCancelConfirmDialog()
        } else {
            SettingsStore.ServiceRestartState.resetRestartState(this)
            handleBackPress()
        }
    }

    /**
     * On a pad, SHOW_CANCEL and TRANSFERRING go through cancel handling, SETUP_DONE may ask to
     * restart, and every other status leaves through handleBackPress. On a phone with the monitor
     * running, the task root shows the exit dialog and any other activity just finishes.
     */
    private fun handleBackRequest() {
        if (viewModel.uiStateFlow.value.isPad) {
            val status = viewModel.uiStateFlow.value.status
            when (status) {
                DownloadStatus.SHOW_CANCEL,
                DownloadStatus.TRANSFERRING -> handleCancelBehavior()
                DownloadStatus.SETUP_DONE -> {
                    // hasOtherActivities is true whenever this is not the task root. The exit
                    // dialog therefore opens only for a task root whose task reports a single
                    // activity.
                    val hasOtherActivities = !isTaskRoot || hasOtherActivitiesInTask()
                    if (isTaskRoot && !hasOtherActivities) showExitDialog() else finish()
                }
                else -> handleBackPress()
            }
            return
        }

        if (NetworkMonitor.getInstance().isRunning) {
            when {
                isTaskRoot -> showExitDialog()
                else -> finish()
            }
        } else {
            handleCancelBehavior()
        }
    }

    /**
     * The transfer is cancelled before leaving, so leaveDownloadPage runs with the monitor already
     * told to stop.
     */
    private fun onCancelConfirmExit(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        NetworkMonitor.getInstance().cancel()
        leaveDownloadPage()
    }

    /**
     * handleBackPress runs 500 ms after cancelDownload, so it reads the state as it stands then,
     * not at the moment of the tap.
     */
    private fun onCancelConfirmResume(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        SettingsStore.ServiceRestartState.resetRestartState(this)
        viewModel.cancelDownload()
        lifecycleScope.launch {
            delay(500)
            handleBackPress()
        }
    }

    /**
     * Retry hands the code back to the view model; cancel switches to the NO_RESPONSE_DATA page.
     * The AssetPackErrors text is passed as the format argument of the error message resource.
     */
    private fun showErrorCodeDialog(errorCode: Int, message: String) {
        val messages = arrayOf(AssetPackErrors.messageFor(errorCode))
        AlertDialog.Builder(this)
            .setTitle(ResourceIds2.download_error_title)
            .setMessage(getString(ResourceIds2.download_error_message, *messages))
            .setPositiveButton(ResourceIds2.download_retry) { _, _ -> viewModel.applyErrorCode(errorCode) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                viewModel.setTargetState(DownloadPage.NO_RESPONSE_DATA)
            }
            .also { showDialogSafely(it) }
    }

    /**
     * This is the Play asset delivery prompt for downloading over mobile data. Any result other
     * than RESULT_OK shows the network toast, and a failed task shows its own toast.
     */
    private fun requestCellularConfirmation() {
        val manager = AssetPackManagerFactory.getInstance(applicationContext)
        val task = manager.showCellularDataConfirmation(this)
        task.addOnSuccessListener { result ->
            if (result != Activity.RESULT_OK) {
                Toast.makeText(this, ResourceIds2.network_unavailable, Toast.LENGTH_SHORT).show()
            }
        }.addOnFailureListener { ex ->
            Toast.makeText(this, getString(ResourceIds2.cellular_confirmation_failed, "0"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only VR downloads change the title. Both title layouts are hidden in every case.
     */
    private fun updateTitleVisibility() {
        if (viewModel.uiStateFlow.value.category == DownloadType.VR) {
            setTitle(ResourceIds2.vr_download_title)
        }
        linearLayoutTitleVR.visibility = View.GONE
        linearLayoutTitleMap.visibility = View.GONE
    }

    /**
     * The list is rebuilt from downloadList right after setPendingDownload. lastGroupHash is not
     * updated here, so the next render rebuilds again if the hash differs. The button gets the
     * start look without a tag change.
     */
    private fun showDownloadStarted(name: String, pendingBytes: Long, recordExtra: String) {
        viewModel.setPendingDownload(name, pendingBytes, recordExtra)
        viewModel.setTargetState(DownloadPage.DOWNLOAD)
        listView.setItems(viewModel.uiStateFlow.value.downloadList) {
            listView.setActiveGroup(DownloadStatus.SHOW_CONFIRM)
        }
        listView.setProgressValueText(ResourceIds2.download_progress_text)
        listView.setTextColorHighlight()
        updateBottomButtonAppearance(DownloadStatus.SHOW_CONFIRM)
        bottomButton.isEnabled = true
        bottomButton.visibility = View.VISIBLE
    }

    /**
     * Uses the event's byte count when it is above 0. Otherwise it reads the device: external free
     * space for EXTERNAL, internal for INTERNAL and UNKNOWN. Negative sizes are clamped to 0
     * before formatting, and the message text is built inline rather than from a resource.
     */
    private fun showInsufficientStorageDialog(
        location: DownloadEvent.StorageLocation,
        requiredBytes: Long,
        availableBytes: Long
    ) {
        val internalFree = FilePaths.getInternalSdcardSize(this)
        val externalFree = FilePaths.getExternalSdcardSize(this)
        val locationName = when (location) {
            DownloadEvent.StorageLocation.INTERNAL -> "內部"
            DownloadEvent.StorageLocation.EXTERNAL -> "外部"
            DownloadEvent.StorageLocation.UNKNOWN -> "目前選擇"
        }
        val available = if (availableBytes > 0) availableBytes else if (location == DownloadEvent.StorageLocation.EXTERNAL) externalFree else internalFree
        val requiredFormatted = AppUtils.formatGigabytes(max(requiredBytes, 0L))
        val availableFormatted = AppUtils.formatGigabytes(max(available, 0L))
        val message = "${locationName}圖資至少需要${requiredFormatted}的${locationName}儲存空間\n目前僅剩${availableFormatted}\n請清理裝置${locationName}空間後再試"
        AlertDialog.Builder(this)
            .setTitle(ResourceIds2.insufficient_storage_title)
            .setMessage(message)
            .setPositiveButton(ResourceIds2.ok, null)
            .also { showDialogSafely(it) }
    }

    /**
     * Exhaustive over PanelState; these are the labels written into analytics events.
     */
    private fun entryName(entry: PanelState): String {
        return when (entry) {
            PanelState.OPENING -> "Opening"
            PanelState.SETTINGS -> "Settings"
            PanelState.UNKNOWN -> "Unknown"
        }
    }
}
