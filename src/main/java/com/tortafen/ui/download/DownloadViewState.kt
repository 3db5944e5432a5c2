package com.tortafen.ui.download

import app.download.AppInfo
import com.tortafen.ui.download.UIDBDownloadActivity.DownloadPage
import com.tortafen.ui.download.UIDBDownloadActivity.DownloadStatus

/**
 * What the download screen shows: the page of its flipper, the download step, the offered items,
 * the progress line, the bottom button and the version banners. A negative progress means none.
 */
data class DownloadViewState(
    val page: DownloadPage = DownloadPage.PROGRESS_BAR,
    val status: DownloadStatus = DownloadStatus.CHECK_VERSION,
    val downloadList: List<AppInfo> = emptyList(),
    val errorCode: Int? = null,
    val message: String? = null,
    val messageRes: Int? = null,
    val progress: Float = -1f,
    val isIndeterminate: Boolean = true,
    val isNormalColor: Boolean = true,
    val bottomEnabled: Boolean = false,
    val bottomVisible: Boolean = true,
    val mapVersion: String? = null,
    val hasAppUpdate: Boolean = false,
    val isPad: Boolean = false,
    val isPadPending: Boolean = false,
    val entry: PanelState = PanelState.UNKNOWN,
    val category: DownloadType = DownloadType.UNKNOWN,
    val canFinishOnBack: Boolean = true,
    val pendingBytes: Long = 0L,
)
