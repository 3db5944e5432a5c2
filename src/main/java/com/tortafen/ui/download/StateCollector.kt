package com.tortafen.ui.download

import kotlinx.coroutines.flow.FlowCollector
import pageloader.ButtonFeedback

/** Collects `ButtonFeedback` values and dispatches them to the view model's handler. */
class StateCollector(
    private val viewModel: PadDownloadViewModel,
) : FlowCollector<ButtonFeedback> {

    /**
     * Every value is forwarded unchanged; this collector keeps no state of its own.
     */
    override suspend fun emit(value: ButtonFeedback) {
        viewModel.handlePadEventFor(value)
    }
}
