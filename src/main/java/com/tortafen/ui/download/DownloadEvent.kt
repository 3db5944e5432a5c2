package com.tortafen.ui.download

/**
 * One-off requests from the download view model to its screen: dialogs, log entries and page
 * changes that must happen once rather than be rendered from the state.
 */
sealed class DownloadEvent {
    /** Where a map download is stored, for the insufficient storage dialog. */
    enum class StorageLocation { INTERNAL, EXTERNAL, UNKNOWN }

    data class StartDownload(val name: String, val size: Long, val path: String) : DownloadEvent()
    object ShowLoginRequired : DownloadEvent()
    object ShowResetDialog : DownloadEvent()
    object ShowExitDialog : DownloadEvent()
    object RestartDownload : DownloadEvent()
    object FinishActivity : DownloadEvent()
    object RequestCellularConfirm : DownloadEvent()
    object LogEntry : DownloadEvent()
    object LogCellular : DownloadEvent()
    object LogSuccess : DownloadEvent()
    data class ErrorStatus(val code: Int, val stage: String, val detail: String) : DownloadEvent()
    data class ShowStorageDialog(val location: StorageLocation, val required: Long, val available: Long) : DownloadEvent()
    data class ShowErrorCodeDialog(val code: Int, val message: String) : DownloadEvent()
    data class LogFallback(val code: Int) : DownloadEvent()
}
