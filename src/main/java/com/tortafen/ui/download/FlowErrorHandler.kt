/*
 * Turns an exception caught in the download flow into logging, an ErrorStatus event with code -100
 * on the view model's event flow, and a no-CDN retry. Cancellation is rethrown before any of this
 * runs.
 */
package com.tortafen.ui.download

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class FlowErrorHandler(private val viewModel: PadDownloadViewModel) {
    suspend fun handle(
        collector: FlowCollector<DownloadEvent>,
        e: Throwable,
    ) {
        // Cancellation must keep propagating
        if (e is CancellationException) throw e
        val fallbackFunction = "pad_download_flow"
        val fallbackBranch = "flow_catch"
        // The label returned here becomes the event's detail.
        val fallbackStepLabel = viewModel.logStep(fallbackFunction, fallbackBranch)
        val eventExceptionName = e.javaClass.simpleName
        viewModel.logEvent(fallbackFunction, fallbackBranch, eventValueLabel = eventExceptionName)
        // The error goes to the view model's event flow, not to the failing collector
        viewModel.downloadEvents.emit(DownloadEvent.ErrorStatus(
            code = -100,
            stage = fallbackFunction,
            detail = fallbackStepLabel
        ))
        // The retry starts only after the error event is emitted, using the same code and stage.
        viewModel.retryNoCdnFallback(-100, fallbackFunction)
    }
}
