package com.tortafen.ui.download

import kotlinx.coroutines.flow.FlowCollector
import com.tortafen.ui.download.UIDBDownloadActivity.DownloadStatus

/** Collects `DownloadStatus` values and dispatches them to the view model's handler. */
class PackStatusCollector(
    private val viewModel: PadDownloadViewModel,
) : FlowCollector<DownloadStatus> {
    /**
     * Every status is forwarded unchanged; this collector keeps no state between emissions.
     */
    override suspend fun emit(value: DownloadStatus) {
        viewModel.dispatchDownloadStatus(value)
    }
}
