package com.tortafen.ui.download

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.ServerApi
import app.download.AppInfo
import app.download.DownloadGroupMetadata
import app.res2.Drawables
import app.util.AnalyticsLogger
import appupdate.AppUpdateChecker
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.tortafen.ui.download.UIDBDownloadActivity.DownloadPage
import com.tortafen.ui.download.UIDBDownloadActivity.DownloadStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import legacy.LegacyDownloadEvent
import pageloader.ButtonFeedback

/**
 * Drives the map download screen: checks the offered map against the local one, then downloads it
 * through Play Asset Delivery on a pad, falling back to the legacy file download, or through the
 * legacy download alone elsewhere.
 */
class PadDownloadViewModel(
    application: Application,
    private val repository: AssetPackDownloader,
    private val appUpdateChecker: AppUpdateChecker,
) : AndroidViewModel(application) {

    companion object {
        /** The asset packs that hold the map data. */
        private val MAP_PACKS = listOf("map_data")

        fun createViewModelFactory(application: Application): ViewModelProvider.Factory =
            DownloadViewModelFactory(application)
    }

    /** How the bottom button looks for one download step. */
    data class ButtonConfig(
        val textRes: Int,
        val enabled: Boolean = true,
        val visible: Boolean = true,
        val backgroundRes: Int = Drawables.drawable_h_red,
    )

    private val uiState = MutableStateFlow(DownloadViewState())
    val uiStateFlow: StateFlow<DownloadViewState> = uiState

    val downloadEvents = MutableSharedFlow<DownloadEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<DownloadEvent> = downloadEvents

    private var downloadJob: Job? = null
    private var cleanupJob: Job? = null
    private var lastPadStatus = 0
    private var pendingName = ""
    private var pendingPath = ""

    val downloadCount: Int
        get() = uiState.value.downloadList.size

    private val context get() = getApplication<Application>()

    fun initialize(disableButton: Boolean, type: DownloadType, from: PanelState, isPad: Boolean) {
        uiState.update {
            it.copy(
                category = type,
                entry = from,
                isPad = isPad,
                bottomEnabled = !disableButton,
                canFinishOnBack = from != PanelState.OPENING,
            )
        }
    }

    fun getDownloadItem(index: Int): AppInfo? = uiState.value.downloadList.getOrNull(index)

    /** The last pack status with the number of offered items. */
    fun getGroupMetadata(): DownloadGroupMetadata = DownloadGroupMetadata(lastPadStatus, downloadCount)

    /** Interactable unless a version check or a download is running. */
    fun isInteractable(): Boolean =
        when (uiState.value.status) {
            DownloadStatus.CHECK_VERSION,
            DownloadStatus.SHOW_CANCEL,
            DownloadStatus.TRANSFERRING,
            DownloadStatus.UNZIP_PROCESSING -> false
            else -> true
        }

    fun setTargetState(page: DownloadPage) = uiState.update { it.copy(page = page) }

    fun setPendingDownload(name: String, pendingBytes: Long, path: String) {
        pendingName = name
        pendingPath = path
        uiState.update { it.copy(pendingBytes = pendingBytes) }
    }

    fun clearErrorCode() = uiState.update { it.copy(errorCode = null) }

    fun clearProgress() =
        uiState.update { it.copy(progress = -1f, message = null, messageRes = null, isIndeterminate = false, isNormalColor = true) }

    /** Reads the local map version and whether the app has an update, then loads the offer. */
    fun checkForUpdates() {
        uiState.update { it.copy(page = DownloadPage.PROGRESS_BAR, status = DownloadStatus.CHECK_VERSION, isIndeterminate = true) }
        viewModelScope.launch {
            val hasAppUpdate = appUpdateChecker.isUpdateAvailable()
            val mapVersion = repository.readReleaseNote()
            val padPending = uiState.value.isPad && repository.hasActiveDownload(MAP_PACKS)
            uiState.update { it.copy(hasAppUpdate = hasAppUpdate, mapVersion = mapVersion, isPadPending = padPending) }
            loadDownloadList()
        }
    }

    /**
     * Asks the server for the offered map (or VR) items. The latest-version page shows when the
     * local map is as new as the offer; no answer shows the no-response page.
     */
    fun loadDownloadList() {
        viewModelScope.launch {
            val category = uiState.value.category
            val result = withContext(Dispatchers.IO) {
                ServerApi.checkClientUpdate(context, category.code, false)
            }
            if (result == null) {
                uiState.update { it.copy(page = DownloadPage.NO_RESPONSE_DATA, status = DownloadStatus.UNKNOWN, isIndeterminate = false) }
                return@launch
            }
            // Map and voice data are category 0, the items the screen's checked rows and DownloadService take;
            // category 1 (naviKingItems) is the app itself.
            val items = result.vrItems.filterIsInstance<AppInfo>()
            val localVersion = uiState.value.mapVersion
            val remoteVersion = items.firstOrNull()?.version
            if (items.isEmpty() || localVersion == remoteVersion || repository.isNewerVersion(localVersion, remoteVersion)) {
                uiState.update {
                    it.copy(page = DownloadPage.LATEST_VERSION, status = DownloadStatus.NO_NEW_VERSION, isIndeterminate = false, bottomEnabled = true)
                }
                return@launch
            }
            uiState.update {
                it.copy(page = DownloadPage.DOWNLOAD, downloadList = items, status = DownloadStatus.SHOW_CONFIRM, isIndeterminate = false, bottomEnabled = true)
            }
            downloadEvents.emit(DownloadEvent.StartDownload(remoteVersion ?: "", items.sumOf { it.sizeBytes }, repository.getLocalMapPath()))
        }
    }

    /** The bottom button does what the current step offers; a download needs a checked item. */
    fun handleBottomButton(checked: Boolean) {
        when (uiState.value.status) {
            DownloadStatus.SHOW_CONFIRM,
            DownloadStatus.SHOW_CONTINUE,
            DownloadStatus.WAITING_FOR_WIFI,
            DownloadStatus.RESTART_TO_DOWNLOAD -> if (checked) startDownload()
            DownloadStatus.SHOW_CANCEL,
            DownloadStatus.UNZIP_PROCESSING -> cancelDownload()
            DownloadStatus.SETUP_DONE,
            DownloadStatus.APP_DOWNLOAD_DONE,
            DownloadStatus.NO_NEW_VERSION -> downloadEvents.tryEmit(DownloadEvent.FinishActivity)
            DownloadStatus.CLOSE_TO_DOWNLOAD -> downloadEvents.tryEmit(DownloadEvent.ShowExitDialog)
            else -> Unit
        }
    }

    private fun startDownload() {
        downloadEvents.tryEmit(DownloadEvent.LogEntry)
        clearProgress()
        dispatchDownloadStatus(DownloadStatus.SHOW_CANCEL)
        if (uiState.value.isPad) startPadDownload() else startLegacyDownload()
    }

    /** A failed size query over the network asks the user to retry; other failures fall back. */
    private fun startPadDownload() {
        downloadJob?.cancel()
        downloadJob = viewModelScope.launch {
            when (val size = repository.fetchPackSizeInfo(MAP_PACKS, MAP_PACKS)) {
                is DownloadResult.Failure -> {
                    val label = logStep("fetchPackSizeInfo", size.errorCategory)
                    downloadEvents.emit(DownloadEvent.ErrorStatus(size.padErrorCode, "fetchPackSizeInfo", label))
                    if (size.errorCategory == "network_error") {
                        dispatchDownloadStatus(DownloadStatus.SHOW_CONTINUE)
                        downloadEvents.emit(DownloadEvent.ShowErrorCodeDialog(size.padErrorCode, size.exceptionMessage ?: ""))
                    } else {
                        retryNoCdnFallback(size.padErrorCode, "fetchPackSizeInfo")
                    }
                }
                is DownloadResult.Success -> {
                    uiState.update { it.copy(pendingBytes = size.totalBytes) }
                    flow<DownloadEvent> {
                        repository.downloadPacks(MAP_PACKS, size.totalBytes).collect(StateCollector(this@PadDownloadViewModel))
                    }.catch { FlowErrorHandler(this@PadDownloadViewModel).handle(this, it) }
                        .collect(downloadEvents)
                }
            }
        }
    }

    private fun startLegacyDownload() {
        val files = uiState.value.downloadList.mapNotNull { item ->
            item.getPreferredUrl()?.let { FileDownloadInfo(it, item.sizeBytes) }
        }
        if (files.isEmpty()) {
            uiState.update { it.copy(errorCode = -100) }
            dispatchDownloadStatus(DownloadStatus.SHOW_CONFIRM)
            return
        }
        downloadJob?.cancel()
        downloadJob = viewModelScope.launch {
            cleanupJob?.join()
            repository.downloadLegacyFiles(context, files)
                .map { applyLegacyEvent(it) }
                .collect(PackStatusCollector(this@PadDownloadViewModel))
        }
    }

    /** Shows one legacy pipeline step and gives the download step it leads to. */
    private fun applyLegacyEvent(event: LegacyDownloadEvent): DownloadStatus {
        val current = uiState.value.status
        return when (event) {
            LegacyDownloadEvent.Started -> {
                uiState.update { it.copy(progress = 0f, isIndeterminate = false, isNormalColor = true) }
                DownloadStatus.SHOW_CANCEL
            }
            is LegacyDownloadEvent.Progress -> {
                uiState.update { it.copy(progress = event.progress, messageRes = event.messageRes, isIndeterminate = false) }
                DownloadStatus.SHOW_CANCEL
            }
            is LegacyDownloadEvent.ExtractProgress -> {
                uiState.update { it.copy(progress = event.progress.toFloat(), messageRes = event.messageRes, isIndeterminate = false) }
                DownloadStatus.UNZIP_PROCESSING
            }
            is LegacyDownloadEvent.Message -> {
                uiState.update { it.copy(messageRes = event.messageRes, isIndeterminate = true) }
                current
            }
            is LegacyDownloadEvent.Failure -> {
                uiState.update { it.copy(messageRes = event.messageRes, isIndeterminate = false, isNormalColor = false) }
                downloadEvents.tryEmit(DownloadEvent.ErrorStatus(-1, "legacy_download", ""))
                if (event.canRetry) DownloadStatus.SHOW_CONTINUE else DownloadStatus.SHOW_CONFIRM
            }
            // The copy into the map folder has finished: only then does the folder hold the new version.
            LegacyDownloadEvent.Ready -> {
                finishSetup()
                DownloadStatus.SETUP_DONE
            }
            is LegacyDownloadEvent.ResultReceived -> current
        }
    }

    /** Takes a pipeline step: the bottom button hides only while packs are transferred. */
    fun dispatchDownloadStatus(status: DownloadStatus) {
        val config = status != DownloadStatus.TRANSFERRING
        uiState.update { it.copy(status = status, bottomEnabled = config, bottomVisible = config) }
    }

    /** Shows one Play Asset Delivery progress report; a failed pack download falls back. */
    suspend fun handlePadEventFor(event: ButtonFeedback) {
        lastPadStatus = event.status
        when (event.status) {
            AssetPackStatus.PENDING,
            AssetPackStatus.DOWNLOADING -> {
                uiState.update { it.copy(progress = event.progressPct.toFloat(), isIndeterminate = false, isPadPending = true) }
                dispatchDownloadStatus(DownloadStatus.SHOW_CANCEL)
            }
            AssetPackStatus.TRANSFERRING -> dispatchDownloadStatus(DownloadStatus.TRANSFERRING)
            AssetPackStatus.WAITING_FOR_WIFI -> {
                dispatchDownloadStatus(DownloadStatus.WAITING_FOR_WIFI)
                downloadEvents.emit(DownloadEvent.LogCellular)
                downloadEvents.emit(DownloadEvent.RequestCellularConfirm)
            }
            AssetPackStatus.COMPLETED -> {
                finishSetup()
                dispatchDownloadStatus(DownloadStatus.SETUP_DONE)
            }
            AssetPackStatus.CANCELED -> {
                uiState.update { it.copy(isPadPending = false) }
                dispatchDownloadStatus(DownloadStatus.SHOW_CONFIRM)
            }
            AssetPackStatus.FAILED -> {
                val code = event.errorCode ?: -100
                val label = logStep("handlePadEventFor", "failed")
                downloadEvents.emit(DownloadEvent.ErrorStatus(code, "handlePadEventFor", label))
                retryNoCdnFallback(code, "handlePadEventFor")
            }
        }
    }

    private fun finishSetup() {
        uiState.update { it.copy(progress = 100f, messageRes = null, isIndeterminate = false, isPadPending = false, pendingBytes = 0L) }
        downloadEvents.tryEmit(DownloadEvent.LogSuccess)
        viewModelScope.launch {
            val version = repository.readReleaseNote()
            uiState.update { it.copy(mapVersion = version) }
        }
    }

    /** After a failed pack download, the map comes through the legacy file download instead. */
    suspend fun retryNoCdnFallback(errorCode: Int, functionName: String) {
        logEvent(functionName, "fallback", eventValueLabel = errorCode.toString())
        downloadEvents.emit(DownloadEvent.LogFallback(errorCode))
        repository.dismissCurrentTask()
        startLegacyDownload()
    }

    /** Retry from the error dialog. */
    fun applyErrorCode(errorCode: Int) {
        logEvent("applyErrorCode", "retry", eventValueLabel = errorCode.toString())
        startDownload()
    }

    fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
        repository.cancelCurrentDownload()
        repository.stopLegacyDownload()
        // The cancelled run's saved state and zip are cleared, so a new Start downloads afresh.
        cleanupJob = viewModelScope.launch { repository.initializeSdk(context) }
        clearProgress()
        uiState.update { it.copy(isPadPending = false) }
        dispatchDownloadStatus(DownloadStatus.SHOW_CONFIRM)
    }

    /** Stops what runs before the screen starts the download again. */
    fun prepareRestart() {
        downloadJob?.cancel()
        downloadJob = null
        repository.dismissCurrentTask()
        repository.releaseLegacyClient()
    }

    /** Drops the legacy download's state and the local map, then starts over. */
    fun resetDownload() {
        cancelDownload()
        viewModelScope.launch {
            cleanupJob?.join()
            repository.resetDownloadState(context)
            repository.clearLocalCache(context)
            uiState.update { it.copy(mapVersion = null, pendingBytes = 0L) }
            downloadEvents.emit(DownloadEvent.RestartDownload)
        }
    }

    /** As resetDownload, and the downloaded packs are removed too. */
    fun confirmPadReset() {
        repository.removePacks(MAP_PACKS)
        resetDownload()
    }

    /** Logs a step of a function and gives its label. */
    fun logStep(functionName: String, branch: String): String {
        val label = "stage=$functionName|step=$branch"
        Log.d("PadDownloadViewModel", label)
        return label
    }

    fun logEvent(functionName: String, branch: String, eventValueLabel: String) {
        AnalyticsLogger.logEvent2(context, functionName, branch, eventValueLabel)
    }

    override fun onCleared() {
        repository.releaseLegacyClient()
        super.onCleared()
    }
}
