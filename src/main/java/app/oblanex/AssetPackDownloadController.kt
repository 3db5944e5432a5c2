package app.oblanex

import android.content.Context
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.AssetPackStates
import com.google.android.play.core.assetpacks.model.AssetPackStatus

/**
 * Controller for downloading a set of asset packs.
 *
 * A list of asset pack names ([oblaNex]) indicates which asset packs are fetched.
 *
 * To provide a precise total bytes value needed to calculate progress percentage,
 * consider using [setTotalBytesHint].
 *
 * This class registers and unregisters its state listener on the [assetPackManager].
 */
class AssetPackDownloadController(
    context: Context,
    private val oblaNex: List<String>,
) : AssetPackController {

    // Per-pack state used to compute the aggregate status and progress.
    private val downloadedBytes: MutableMap<String, Long> = mutableMapOf()
    private val totalBytes: MutableMap<String, Long> = mutableMapOf()
    private val packStatuses: MutableMap<String, Int> = mutableMapOf()
    private var lastErrorCode = 0

    // The controller is in an idle state before `start` is called. See [AssetPackController.start]
    private var idle: Boolean = true

    // A hint for the total bytes to download. If set to a positive value, it is used
    // instead of the summed totals reported for the packs.
    private var totalBytesHint: Long = 0

    private var listener: AssetPackController.AssetPackListener? = null
    private var stateListener: AssetPackStateUpdateListener? = null

    private val assetPackManager: AssetPackManager =
        AssetPackManagerFactory.getInstance(context)

    init {
        // Start every pack from a blank state.
        oblaNex.forEach { assetPackName ->
            downloadedBytes[assetPackName] = 0L
            totalBytes[assetPackName] = 0L
            packStatuses[assetPackName] = AssetPackStatus.UNKNOWN
        }
    }

    override fun setTotalBytesHint(totalBytes: Long) {
        totalBytesHint = totalBytes
    }

    override fun setListener(listener: AssetPackController.AssetPackListener) {
        this.listener = listener
        // Updates reach the listener once the state listener is registered here; start registers it
        // again after a cancel.
        registerStateListener()
    }

    companion object {
        const val STATUS_COUNT = 8

        // Visits the reported pack states; nothing is done with them.
        private fun onPackStates(states: AssetPackStates) {
            states.packStates().forEach { state -> }
        }
    }

    private fun aggregateStatus(): Int {
        val statuses = oblaNex.map { packStatuses[it] ?: AssetPackStatus.UNKNOWN }
        val fetchFailed = statuses.any { it == AssetPackStatus.FAILED }
        val waitingForWifi = statuses.any { it == AssetPackStatus.WAITING_FOR_WIFI }
        val inProgress = statuses.any {
            it == AssetPackStatus.DOWNLOADING ||
                    it == AssetPackStatus.TRANSFERRING ||
                    it == AssetPackStatus.PENDING
        }
        val completed = statuses.all { it == AssetPackStatus.COMPLETED }
        // Order sets precedence: any failure beats waiting for Wi-Fi, which beats activity.
        // COMPLETED needs every pack completed, and an empty pack list also yields COMPLETED
        // because all() is true when empty.
        return when {
            fetchFailed -> AssetPackStatus.FAILED
            waitingForWifi -> AssetPackStatus.WAITING_FOR_WIFI
            inProgress -> AssetPackStatus.DOWNLOADING
            completed -> AssetPackStatus.COMPLETED
            else -> AssetPackStatus.UNKNOWN
        }
    }

    private fun handleStateUpdate(state: AssetPackState) {
        val name = state.name()

        // Track this asset pack's individual progress..
        packStatuses[name] = state.status()
        downloadedBytes[name] = state.bytesDownloaded()
        // A report of 0 keeps the previously known total, so a size already learned is not erased.
        if (state.totalBytesToDownload() > 0L) {
            totalBytes[name] = state.totalBytesToDownload()
        }

        // Total cumulative progress across all packs.
        val aggBytes = oblaNex.sumOf { downloadedBytes[it] ?: 0L }
        val aggTotal = oblaNex.sumOf { totalBytes[it] ?: 0L }
        val effectiveTotal = if (totalBytesHint > 0L) totalBytesHint else aggTotal
        val progress = when {
            effectiveTotal > 0L -> {
                // Float math, then truncation: 1 of 3 bytes gives 33.33 and is reported as 33.
                // With a hint of 500 and 300 bytes downloaded, progress is 60. A hint smaller than
                // the bytes downloaded pushes it past 100.
                val progressValue = aggBytes * 100.0f / effectiveTotal
                progressValue.toInt()
            }
            else -> 0
        }

        // Remember the last non-zero error code so a failed state without one can still report it.
        val packErrorCode = state.errorCode()
        if (packErrorCode != 0) lastErrorCode = packErrorCode

        val error = when {
            packErrorCode != 0 -> packErrorCode
            // A FAILED update without its own code reuses the last known code, or -100 if none has
            // been seen.
            state.status() == AssetPackStatus.FAILED -> lastErrorCode.takeIf { it != 0 } ?: -100
            else -> null
        }
        // aggTotal is the summed pack totals even when a hint is set; only progress uses the hint.
        listener?.onProgress(
            aggregateStatus(),
            aggBytes,
            aggTotal,
            progress,
            fingerprint = null,
            error = error
        )
    }

    private fun registerStateListener() {
        // Calling setListener again swaps the listener without adding a second state listener.
        if (stateListener != null) return

        val listenerToSet = AssetPackStateUpdateListener { state ->
            onStateUpdate(state)
        }

        assetPackManager.registerListener(listenerToSet)
        stateListener = listenerToSet
    }

    private fun onStateUpdate(state: AssetPackState) {
        // Updates for packs outside this controller's list are dropped.
        if (!oblaNex.contains(state.name())) {
            return
        }
        listener?.onPackStateUpdate(state)
        handleStateUpdate(state)
    }

    private fun toErrorCode(e: Exception): Int {
        // Any failure that is not an AssetPackException maps to -100.
        return (e as? AssetPackException)?.errorCode ?: -100
    }

    private fun onFetchFailure(e: Exception) {
        val error = toErrorCode(e)
        // Stored so that a later FAILED update without a code can report this one.
        lastErrorCode = error
        listener?.onFailure(error)
    }

    override fun cancel() {
        stateListener?.let {
            assetPackManager.unregisterListener(it)
            stateListener = null
        }
        // The state listener is removed first, so no further updates are delivered to it.
        assetPackManager.cancel(oblaNex)

        // clear state...
        downloadedBytes.clear()
        totalBytes.clear()
        oblaNex.forEach { packStatuses[it] = AssetPackStatus.UNKNOWN }
        totalBytesHint = 0
    }

    /**
     * Disposes of this [AssetPackDownloadController] instance.
     *
     * The state listener is unregistered and the listener is dropped, so no more updates
     * are delivered. Downloads are not canceled here; that happens through [cancel].
     */
    override fun dispose() {
        stateListener?.let {
            assetPackManager.unregisterListener(it)
            stateListener = null
        }
        listener = null
    }

    override fun remove() {
        for (assetPackName in oblaNex) {
            assetPackManager.removePack(assetPackName)
        }
    }

    override fun start() {
        idle = false
        if (listener != null) registerStateListener()
        val task = assetPackManager.fetch(oblaNex)
        task.addOnSuccessListener { onPackStates(it) }
            .addOnFailureListener { onFetchFailure(it) }
    }
}
