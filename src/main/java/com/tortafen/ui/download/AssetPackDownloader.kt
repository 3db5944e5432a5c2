/*
 * Drives map-data downloads along two paths and inspects the map files they leave on disk. PAD
 * downloads run through an AssetPackController made by the factory. Its callbacks are folded into
 * a callbackFlow of progress events, and the running controller is kept in currentTask so the
 * cancel and dismiss calls can reach it until the flow closes. The legacy path builds the
 * DownloadManager2 singleton and hands listeners to the PageLoader client, turning their callbacks
 * into a flow of LegacyDownloadEvent or, for the unzip step, one suspended CheckResult. Other
 * suspend methods query pack states and locations from AssetPackManager, or read, compare and
 * delete the local map folders on the IO dispatcher.
 */
package com.tortafen.ui.download

import android.content.Context
import android.os.Bundle
import app.oblanex.AssetPackController
import app.oblanex.AssetPackController.AssetPackListener
import cleanup.ZipFileCleaner
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import com.google.firebase.crashlytics.FirebaseCrashlytics
import downloadsource.AssetPackFactory
import pageloader.LocalDirectoryDataSource
import app.download.DownloadCallback
import app.download.DownloadManager2
import app.download.DownloadManager2.DownloadManagerListener
import download.DownloadStateHelper
import app.download.FileDownloadTask
import event.ByteSize
import pageloader.ButtonFeedback as DownloadEvent
import app.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import legacy.LegacyDownloadEvent
import pageloader.PageLoader
import app.util.DataFileChecker
import app.util.FilePaths
import app.util.MapFileCopyTask
import app.util.ReleaseNotes
import app.util.RouteEventListener
import res.R
import io.unzip.UnzipTask
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume

/**
 * Facade over Play Asset Delivery packs and the legacy map download and unzip pipeline,
 * together with the local map files they produce.
 */
class AssetPackDownloader(
    private val assetPackManager: AssetPackManager,
    private val localDirectoryDataSource: LocalDirectoryDataSource,
    private val assetDeliveryClientFactory: AssetPackFactory,
    private val legacyDownloadClient: PageLoader,
) {
    companion object

    /**
     * Result of inspectLocalMap. When hasMap is false, localVersion is null and isIntact is false.
     * isIntact is true only when a non-empty version was read and no required file is missing.
     */
    data class LocalMapInspection(
        val engineDbPath: String,
        val hasMap: Boolean,
        val localVersion: String?,
        val isIntact: Boolean,
    )

    /**
     * Controller of the PAD flow that is open now. It is set when downloadPacks starts collecting
     * and set back to null in that flow's awaitClose, so cancelCurrentDownload and
     * dismissCurrentTask do nothing while no flow is open.
     */
    private var currentTask: AssetPackController? = null

    /**
     * Start a download for a set of PAD packs and get a Flow
     * of its progress, completion and errors.
     *
     * @param targetPacks List of pack names to download
     * @param targetBytes Target size for progress calculation
     * @return Flow of download events (progress, completed, error)
     */
    fun downloadPacks(
        targetPacks: List<String>,
        targetBytes: Long,
    ): Flow<DownloadEvent> =
        callbackFlow {
            // A new controller is made for each collection of the flow. Nothing runs until
            // task.start() below, after the seed event and the listener are in place.
            val task = assetDeliveryClientFactory.create(targetPacks)
            currentTask = task
            // A zero or negative target sends no hint to the controller.
            if (targetBytes > 0) task.setTotalBytesHint(targetBytes)

            // Latest bytesDownloaded for each pack name. It is seeded by collectPackProgress and
            // updated by onPackStateUpdate, and onProgress sums its values. A pack that never
            // appears in it adds nothing to the total.
            val packProgress = mutableMapOf<String, Long>()
            // Current pack states are read first, so a resumed download starts from the bytes the
            // states already report rather than from 0.
            val (initialTotal, initialStatus) = collectPackProgress(targetPacks, packProgress)
            // A non-positive target is replaced by 1 to avoid dividing by zero. The percentage is
            // then the raw byte count times 100, e.g. 3 seeded bytes give 300.
            val total = if (targetBytes <= 0) 1L else targetBytes
            // Float division, then truncation by toInt. For example, 250 of 1000 bytes gives 25,
            // and 999 of 1000 gives 99, not 100.
            val initialPct = (initialTotal.toFloat() / total * 100).toInt()

            // The seed event goes out before any listener callback, so a collector gets a starting
            // state at once. trySend drops an event rather than suspending when the channel buffer
            // is full.
            trySend(
                DownloadEvent(
                    status = initialStatus,
                    bytesDownloaded = ByteSize(initialTotal),
                    totalBytesToDownload = ByteSize(total),
                    progressPct = initialPct,
                    dest = null,
                    errorCode = null,
                ),
            )

            task.setListener(
                object : AssetPackListener {
                    // Only records the pack's bytes and sends no event. The UI moves on the next
                    // onProgress, which sums this map.
                    override fun onPackStateUpdate(state: AssetPackState) {
                        packProgress[state.name()] = state.bytesDownloaded()
                    }

                    override fun onProgress(
                        status: Int,
                        bytesDownloaded: Long,
                        totalBytesToDownload: Long,
                        progress: Int,
                        fingerprint: String?,
                        error: Int?,
                    ) {
                        // The sizes passed to onProgress are ignored. Bytes are recomputed as the
                        // sum of the latest per-pack values from onPackStateUpdate, measured against
                        // targetBytes. Status, dest and error still come from the callback.
                        val total = packProgress.values.sum()
                        // Same guard as the seed event: a non-positive target becomes 1.
                        val bytesTotal = if (targetBytes <= 0) 1L else targetBytes
                        // Example: packs at 300 and 200 bytes against a 1000-byte target give
                        // total 500 and pct 50.
                        val pct = (total.toFloat() / bytesTotal * 100).toInt()
                        trySend(
                            DownloadEvent(
                                status = status,
                                bytesDownloaded = ByteSize(total),
                                totalBytesToDownload = ByteSize(bytesTotal),
                                progressPct = pct,
                                dest = fingerprint,
                                errorCode = error,
                            ),
                        )
                    }

                    // Reports the failure as status 5 with zeroed sizes and the controller's code.
                    override fun onFailure(errorCode: Int) {
                        trySend(
                            DownloadEvent(
                                status = 5,
                                bytesDownloaded = ByteSize(0L),
                                totalBytesToDownload = ByteSize(0L),
                                progressPct = 0,
                                dest = null,
                                errorCode = errorCode,
                            ),
                        )
                        // In this code, closing the channel is done only here. A successful
                        // download leaves the flow open until its collector cancels it.
                        close()
                    }
                },
            )

            // Started only after the seed event was sent and the listener attached, so updates
            // land in an already seeded progress map.
            task.start()

            // Suspends the producer until the channel is closed or the collector is cancelled.
            // Then the controller is disposed and currentTask is set to null.
            awaitClose {
                task.dispose()
                currentTask = null
            }
        }

    /**
     * Stops the legacy download manager and resets the download task state.
     */
    suspend fun initializeSdk(context: Context) {
        // Order: the legacy task is made, any running legacy download is cancelled
        // and the manager singleton released, and only then are the saved state and zip file
        // cleared.
        withContext(Dispatchers.IO) {
            // A task over the download's temp folder, so its zip can be cleared.
            val downloadTask = FileDownloadTask(context, FilePaths.PathResolver.getMapContainerPath(context), null)
            // getInstance can return null when no manager exists; cancelling is then skipped, but
            // release below still runs.
            DownloadManager2.getInstance()?.cancelDownload2()
            DownloadManager2.release()
            DownloadStateHelper.reset(context)
            downloadTask.clearZipFile2()
        }
    }

    /**
     * Cancel the last PAD download.
     */
    fun cancelCurrentDownload() {
        // Does nothing when currentTask is null, that is, when no PAD flow is open.
        currentTask?.cancel()
    }

    /**
     * Release the legacy download client.
     */
    fun releaseLegacyClient() {
        // This is the same client that downloadLegacyFiles hands its listeners to; that flow also
        // releases it when it closes.
        legacyDownloadClient.release()
    }

    /**
     * Runs the legacy unzip step for [newestVer] and reports how it ended.
     */
    suspend fun runLegacyTask(
        context: Context,
        newestVer: Int,
    ): CheckResult =
        suspendCancellableCoroutine { cont ->
            val callback =
                object : DownloadManagerListener {
                    // Treated as the error outcome: the manager is released and the reason string
                    // is passed on in CheckResult.Error.
                    override fun onFileDownloaded(
                        reason: String,
                        fileName: String?,
                    ) {
                        DownloadManager2.release()
                        // The isActive check means only the first finishing callback resumes the
                        // coroutine. Later callbacks, and any that arrive after cancellation, are
                        // ignored.
                        if (cont.isActive) cont.resume(CheckResult.Error(reason))
                    }

                    // Null entries are dropped inside each group, and empty groups stay. For
                    // example, [[a, null], [null]] becomes [[a], []].
                    override fun onFilesExtracted(resultList: ArrayList<ArrayList<String?>>) {
                        val safeFiles = resultList.map { group -> group.filterNotNull() }.filterNotNull()
                        DownloadManager2.release()
                        if (cont.isActive) cont.resume(CheckResult.HasNewData(safeFiles))
                    }

                    // A cancelled download resumes with Idle.
                    override fun onDownloadCanceled() {
                        if (cont.isActive) cont.resume(CheckResult.Idle)
                    }

                    override fun onUnzipComplete() {
                        DownloadManager2.release()
                        if (cont.isActive) cont.resume(CheckResult.Finished)
                    }

                    // The update and generic error callbacks don't end the wait. The coroutine
                    // stays suspended until another callback arrives or the caller is cancelled.
                    override fun onFilesUpdated(resultList: ArrayList<ArrayList<String?>>) = Unit

                    override fun onError() = Unit
                }

            // Creates the singleton with no download callback and no copy listener, since only the
            // unzip step is started here. getInstance below reads the instance this call made.
            DownloadManager2.create(
                context,
                FilePaths.getMapPath(context),
                FilePaths.PathResolver.getMapTempPath(context),
                FilePaths.PathResolver.getMapContainerPath(context),
                null,
                null,
            )
            // If getInstance returns null, nothing is started and the coroutine stays suspended
            // until it is cancelled.
            DownloadManager2.getInstance()?.startUnzip(newestVer, callback)
        }

    /**
     * Sums the download size of the [allNeeded] packs, using the states of [modulesNotReady].
     *
     * @returns the pack sizes or a Failure (unavailable, network error, other).
     */
    suspend fun fetchPackSizeInfo(
        modulesNotReady: List<String>,
        allNeeded: List<String>,
    ): DownloadResult =
        try {
            // States are asked only for the packs not yet ready, while sizes are summed over
            // allNeeded.
            val states = assetPackManager.getPackStates(modulesNotReady).await()
            // A needed pack missing from the answer adds 0. For example, allNeeded [a, b, c] with
            // states only for a (40 bytes) and b (60 bytes) gives 100.
            val totalBytes =
                allNeeded.fold(0L) { acc, packName ->
                    acc + (states.packStates()[packName]?.totalBytesToDownload() ?: 0L)
                }
            DownloadResult.Success(totalBytes)
        } catch (e: Exception) {
            // Every exception is recorded to Crashlytics before it is turned into a Failure.
            FirebaseCrashlytics.getInstance().recordException(e)
            val category = classifyError(e)
            // Only an AssetPackException carries an API error code; any other exception gets -100.
            val apiErrorCode = (e as? AssetPackException)?.errorCode ?: -100
            DownloadResult.Failure(category, e.javaClass.simpleName, e.message, apiErrorCode)
        }

    /**
     * Stop the legacy download client.
     */
    fun stopLegacyDownload() {
        legacyDownloadClient.prepare()
    }

    /**
     * Reports whether a local map exists, its version and whether it is intact.
     */
    suspend fun inspectLocalMap(context: Context): LocalMapInspection {
        return withContext(Dispatchers.IO) {
            FilePaths.clearCachedPaths(context)
            val engineDbPath = localDirectoryDataSource.getEngineDbPath()
            val engineDbPathFile = File(engineDbPath)
            val hasMap = engineDbPathFile.exists()
            // Without the engine directory the result is (path, false, null, false), and no
            // further files are read.
            if (!hasMap) {
                return@withContext LocalMapInspection(engineDbPath, false, null, false)
            }

            val mapFolder = File(engineDbPathFile, "MAP")
            val nkDataFile = File(mapFolder, "NKData.dat")
            val releaseNotesFile = File(mapFolder, "Release Note.txt")

            // The version is read from the release note only when NKData.dat exists. A null result
            // from readText stays null.
            val localVer =
                if (nkDataFile.exists()) {
                    FileUtils.readText(releaseNotesFile)?.trim()
                } else {
                    null
                }

            // The list of required files is loaded for this engine path and checked against it on
            // every call where a map exists.
            val isMissing =
                DataFileChecker.hasMissingFile(engineDbPath, DataFileChecker.loadRequiredFileList(context, engineDbPath))

            // Example: version "2.1" with no missing files is intact. A blank note, which trims to
            // "", or any missing file makes it not intact, while hasMap stays true.
            val isIntact = !localVer.isNullOrEmpty() && !isMissing
            LocalMapInspection(
                engineDbPath = engineDbPath,
                hasMap = true,
                localVersion = localVer,
                isIntact = isIntact,
            )
        }
    }

    /**
     * Whether [localVer] is newer than [remoteVer]. A missing [remoteVer] counts as older,
     * a missing [localVer] as not newer.
     */
    fun isNewerVersion(
        localVer: String?,
        remoteVer: String?,
    ): Boolean {
        // Empty counts like null, so an empty remote version returns true even when the local
        // version is empty as well.
        if (remoteVer.isNullOrEmpty()) return true
        if (localVer.isNullOrEmpty()) return false
        // Plain String comparison, character by character. "2.1" > "2.0" is true, and "10" > "9"
        // is false because '1' sorts before '9'.
        return localVer > remoteVer
    }

    /**
     * Read the local release note from disk, or null when there is no map data.
     */
    suspend fun readReleaseNote(): String? =
        withContext(Dispatchers.IO) {
            // Follows inspectLocalMap's version read but clears no cached paths and doesn't check
            // the engine directory. A missing directory simply fails the NKData.dat check and
            // gives null.
            val path = localDirectoryDataSource.getEngineDbPath()
            val mapFolder = File(path, "MAP")
            val nkDataFile = File(mapFolder, "NKData.dat")
            val releaseNoteFile = File(mapFolder, "Release Note.txt")
            if (!nkDataFile.exists()) return@withContext null
            FileUtils.readText(releaseNoteFile)?.trim()
        }

    /**
     * Wait for a pack's location and read release notes from it.
     * Fetches the pack and waits for its state updates when it isn't on disk yet.
     */
    suspend fun awaitPackLocation(
        packName: String,
        additionalNewsTitle: String,
    ): ReleaseNotesResult {
        // Resumes at most once, because each path checks isActive before resuming.
        return suspendCancellableCoroutine { cont ->
            val location = assetPackManager.getPackLocation(packName)
            // Fast path: a pack that already has a location is read at once, with no listener and
            // no fetch.
            if (location != null) {
                // Any exception while loading the notes becomes null, and so Failure(-100).
                val noteContent = runCatching { ReleaseNotes.loadReleaseNotes(location, additionalNewsTitle) }.getOrNull()
                if (cont.isActive) {
                    if (noteContent != null) {
                        cont.resume(ReleaseNotesResult.Success(noteContent))
                    } else {
                        cont.resume(ReleaseNotesResult.Failure(-100))
                    }
                }
                return@suspendCancellableCoroutine
            }

            val stateListener =
                object : AssetPackStateUpdateListener {
                    override fun onStateUpdate(state: AssetPackState) {
                        // The listener receives updates for every pack, so updates for other packs
                        // are ignored.
                        if (state.name() != packName) return
                        // Only COMPLETED, FAILED and CANCELED end the wait. Any other status
                        // leaves the listener registered.
                        when (state.status()) {
                            AssetPackStatus.COMPLETED -> {
                                // The location is read again after completion; a null location
                                // here also gives Failure(-100).
                                val loc = assetPackManager.getPackLocation(packName)
                                val noteContent =
                                    if (loc != null) {
                                        runCatching {
                                            ReleaseNotes.loadReleaseNotes(
                                                loc,
                                                additionalNewsTitle,
                                            )
                                        }.getOrNull()
                                    } else {
                                        null
                                    }
                                // Unregistered before resuming, so later updates for this pack
                                // don't reach a finished continuation.
                                assetPackManager.unregisterListener(this)
                                if (cont.isActive) {
                                    if (noteContent != null) {
                                        cont.resume(ReleaseNotesResult.Success(noteContent))
                                    } else {
                                        cont.resume(ReleaseNotesResult.Failure(-100))
                                    }
                                }
                            }
                            AssetPackStatus.FAILED,
                            AssetPackStatus.CANCELED,
                            -> {
                                assetPackManager.unregisterListener(this)
                                if (cont.isActive) {
                                    // A zero error code is replaced by -100; for example, a cancel
                                    // reporting 0 gives Failure(-100).
                                    val errorCode = state.errorCode().takeIf { it != 0 } ?: -100
                                    cont.resume(ReleaseNotesResult.Failure(errorCode))
                                }
                            }
                        }
                    }
                }
            // Registered before fetch, so a state update that arrives right after the request
            // isn't missed.
            assetPackManager.registerListener(stateListener)
            // Cancelling the caller removes the listener. The fetch request itself is not
            // cancelled here.
            cont.invokeOnCancellation { assetPackManager.unregisterListener(stateListener) }
            // A fetch that fails outright unregisters the listener and resumes with the API code,
            // or -100. A fetch that succeeds leaves the result to the state listener.
            assetPackManager.fetch(listOf(packName))
                .addOnFailureListener { exception ->
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    assetPackManager.unregisterListener(stateListener)
                    if (cont.isActive) {
                        val errorCode = (exception as? AssetPackException)?.errorCode ?: -100
                        cont.resume(ReleaseNotesResult.Failure(errorCode))
                    }
                }
        }
    }

    /**
     * Remove the current PAD download task.
     */
    fun dismissCurrentTask() {
        // Does nothing once the flow has closed, because awaitClose sets currentTask to null.
        currentTask?.remove()
    }

    /**
     * Remove PAD packs from the device's storage.
     */
    fun removePacks(packs: List<String>) {
        // Each removal is requested in turn, and its returned task is not awaited.
        packs.forEach { assetPackManager.removePack(it) }
    }

    /**
     * Whether any of [packs] is pending, downloading, transferring or waiting for Wi-Fi.
     * A failed state query counts as no.
     */
    suspend fun hasActiveDownload(packs: List<String>): Boolean =
        runCatching {
            // Any exception from the query, including one thrown by await, makes runCatching
            // return false.
            val states = assetPackManager.getPackStates(packs).await()
            // A pack with no state counts as inactive; a single active pack is enough to return
            // true.
            packs.any { packName ->
                when (states.packStates()[packName]?.status()) {
                    AssetPackStatus.DOWNLOADING,
                    AssetPackStatus.WAITING_FOR_WIFI,
                    AssetPackStatus.PENDING,
                    AssetPackStatus.TRANSFERRING,
                    -> true
                    else -> false
                }
            }
        }.getOrDefault(false)

    /**
     * Clears the engine database directory and the cached map paths.
     */
    suspend fun clearLocalCache(context: Context) {
        withContext(Dispatchers.IO) {
            // The directory is deleted first, then the cached paths are cleared, both on the IO
            // dispatcher.
            FileUtils.deleteRecursively(localDirectoryDataSource.getEngineDbPath())
            FilePaths.clearCachedPaths(context)
        }
    }

    /**
     * Deletes the local map directories.
     */
    suspend fun deleteLocalMapFiles() {
        withContext(Dispatchers.IO) {
            val mapDir = localDirectoryDataSource.getMapDir()
            val baseDir = localDirectoryDataSource.getBaseDir()
            val baseDirFile = File(baseDir)
            val mapDirFile = File(mapDir)

            // The map directory is deleted before the base directory.
            FileUtils.deleteRecursively(mapDirFile)
            FileUtils.deleteRecursively(baseDirFile)
        }
    }

    /**
     * Get the local map path.
     */
    fun getLocalMapPath(): String {
        // isLocalMapStale also uses getPath as the engine path, rather than getEngineDbPath.
        return localDirectoryDataSource.getPath()
    }

    /**
     * Resets download state after a cancelled or failed download:
     * stops the legacy pipeline, clears its state and deletes the local map files.
     */
    suspend fun resetDownloadState(context: Context) {
        withContext(Dispatchers.IO) {
            val downloadTask = FileDownloadTask(context, FilePaths.PathResolver.getMapContainerPath(context), null)
            // The client is released first. The manager's own cancel and zip deletion then run
            // while an instance may still exist, and the manager is released after them.
            legacyDownloadClient.release()
            DownloadManager2.getInstance()?.cancelDownload2()
            DownloadManager2.getInstance()?.deleteZipFile2()
            DownloadManager2.release()
            DownloadStateHelper.reset(context)
            // Clears all saved FileDownloadTask state in addition to DownloadStateHelper's reset.
            FileDownloadTask.clearAllState2(context)
            downloadTask.clearZipFile2()
            // Calls the suspend deleteLocalMapFiles inside this IO block, and its own withContext
            // also uses Dispatchers.IO.
            deleteLocalMapFiles()
        }
    }

    // Helpers

    /*
     * Classifies a failure by the exception's class simple name, its type and its message.
     */
    private fun classifyError(e: Exception): String {
        // The rules are tried in order, so the API-availability check wins over the network
        // checks.
        val name = e.javaClass.simpleName
        val msg = e.message ?: ""
        return when {
            name.contains("ApiNotAvailable", ignoreCase = true) ||
                msg.contains("API_NOT_AVAILABLE", ignoreCase = true) ||
                msg.contains("-5") -> "play_store_too_old"
            // Any IOException, such as a file error, lands here as network_error, and so does any
            // message that mentions network in any case.
            e is UnknownHostException || e is SocketTimeoutException || e is ConnectException || e is IOException ||
                msg.contains("network", ignoreCase = true) || msg.contains("NETWORK_ERROR", ignoreCase = true) -> "network_error"
            else -> "other"
        }
    }

    /**
     * Reads the current PAD pack progress into [map] so the download UI can seed its state,
     * and returns the bytes downloaded so far with the last active status.
     */
    private suspend fun collectPackProgress(
        packs: List<String>,
        map: MutableMap<String, Long>,
    ): Pair<Long, Int> {
        var total = 0L
        // DOWNLOADING is returned when no pack changes it, e.g. for an empty list or a failed
        // query.
        var lastStatus = AssetPackStatus.DOWNLOADING
        try {
            val states = assetPackManager.getPackStates(packs).await()
            for (packName in packs) {
                val state = states.packStates()[packName]
                // A pack without a state is left out of the map and adds nothing to the total.
                if (state != null) {
                    val status = state.status()
                    // PENDING, DOWNLOADING and TRANSFERRING skip this block and go straight to
                    // counting their bytes.
                    if (status != AssetPackStatus.PENDING && status != AssetPackStatus.DOWNLOADING && status != AssetPackStatus.TRANSFERRING) {
                        if (status == AssetPackStatus.COMPLETED) {
                            // A completed pack counts its bytes only when its totalBytesToDownload
                            // is 0. Otherwise it is seeded at 0 until an onPackStateUpdate arrives.
                            if (state.totalBytesToDownload() == 0L) {
                                map[packName] = state.bytesDownloaded()
                                total += state.bytesDownloaded()
                            } else {
                                map[packName] = 0L
                            }
                            continue
                        }
                        // WAITING_FOR_WIFI also falls through and counts its bytes. Any other
                        // status, such as FAILED or CANCELED, is seeded at 0.
                        if (status != AssetPackStatus.WAITING_FOR_WIFI) {
                            map[packName] = 0L
                            continue
                        }
                    }
                    // Example: a downloading pack at 300 bytes followed by a pack waiting for
                    // Wi-Fi at 100 gives total 400 and lastStatus WAITING_FOR_WIFI.
                    map[packName] = state.bytesDownloaded()
                    total += state.bytesDownloaded()
                    // PENDING never becomes the returned status. The last counted non-pending pack
                    // in list order sets it.
                    if (status != AssetPackStatus.PENDING) lastStatus = status
                }
            }
        } catch (e: Exception) {
            // Best effort: on failure the totals gathered so far are returned.
        }
        return total to lastStatus
    }

    /**
     * Checks whether every pack in [modulesNeeded] holds a map folder newer than the local map.
     */
    suspend fun isLocalMapStale(
        modulesNeeded: List<String>,
    ): Boolean =
        withContext(Dispatchers.IO) {
            val enginePathString = localDirectoryDataSource.getPath()
            val localMapFolder = File(enginePathString, "MAP")
            val localMapFolderExists = localMapFolder.exists()

            // A non-empty MAP folder under the engine path switches the comparison to
            // getAltPath(). An absent or empty folder, or a null list() result, compares against
            // the engine path itself.
            val actualMapDbDir: File =
                if (localMapFolderExists && localMapFolder.list()?.isNotEmpty() == true) {
                    File(localDirectoryDataSource.getAltPath())
                } else {
                    File(enginePathString)
                }

            // An empty pack list counts as stale.
            if (modulesNeeded.isEmpty()) {
                return@withContext true
            }

            // The first pack that is not newer ends the loop with false, so the result is true
            // only when every pack is newer.
            for (packName in modulesNeeded) {
                val packLocation = assetPackManager.getPackLocation(packName)
                val packPath = packLocation?.assetsPath()
                val isNewer =
                    if (packLocation != null && packPath != null) {
                        val packMapDbDir = File(File(packPath), "LocalKingMap")
                        if (!packMapDbDir.exists()) {
                            true // A pack without the map folder counts as newer
                        } else {
                            // Compares the pack's LocalKingMap folder with the local directory
                            // chosen above.
                            FileUtils.isNewer(packMapDbDir, actualMapDbDir)
                        }
                    } else {
                        // A pack with no location or no assets path is not newer, which makes the
                        // whole result false.
                        false
                    }
                if (!isNewer) {
                    return@withContext false
                }
            }

            true
        }

    /**
     * The legacy file download pathway: downloads, unzips and reports each step as an event.
     */
    fun downloadLegacyFiles(
        context: Context,
        downloadFileInfoList: List<FileDownloadInfo>,
    ): Flow<LegacyDownloadEvent> =
        callbackFlow {
            // Each callback becomes one event sent with trySend. None of them closes the flow, so
            // it ends only when the collector cancels.
            val downloadCallback =
                object : DownloadCallback {
                    override fun onStart() {
                        trySend(LegacyDownloadEvent.Started)
                    }

                    // The exception message is dropped; every failure sends the same string
                    // resource with the flag set to true.
                    override fun onFailure(exceptionMessage: String?) {
                        trySend(LegacyDownloadEvent.Failure(R.string.download_failed, true))
                    }

                    override fun onProgress(progress: Float) {
                        trySend(LegacyDownloadEvent.Progress(progress, R.string.downloading))
                    }

                    // Completion sends nothing. The unzip listener's onSuccess and the copy
                    // callback report the later steps.
                    override fun onComplete(
                        path: String?,
                        renameGdbp: Boolean,
                        extractPath: String?,
                        deleteOld: Boolean,
                    ) = Unit
                }

            val unzipListener =
                object : UnzipTask.UnzipListener {
                    override fun onStart() {
                        trySend(LegacyDownloadEvent.Message(R.string.unzipping))
                    }

                    override fun onError(
                        zipFile: String,
                        exceptionMessage: String,
                        fileSize: Long,
                    ) {
                        // The broken zip is deleted before the failure event is sent.
                        ZipFileCleaner.delete(zipFile)
                        trySend(LegacyDownloadEvent.Failure(R.string.unzip_failed, true))
                    }

                    override fun onProgressStep(progress: Int) {
                        trySend(LegacyDownloadEvent.ExtractProgress(progress, R.string.unzip_progress))
                    }

                    override fun onSuccess(zipSourcePath: String) {
                        trySend(LegacyDownloadEvent.Message(R.string.unzip_completed))
                        // Tells the manager the zip is ready; this is skipped when no manager
                        // instance exists.
                        DownloadManager2.getInstance()?.onZipReady()
                    }
                }

            val prepareListener =
                object : MapFileCopyTask.CopyCallback {
                    // The map's category (0), as DownloadService gives its copy: the unzipped map replaces the map folder.
                    override fun getMode(): Int = 0

                    override fun onStart() {
                        trySend(LegacyDownloadEvent.Message(R.string.preparing_download))
                    }

                    // A cancelled copy step is reported as a storage-check message, not as a
                    // failure.
                    override fun onCancel() {
                        trySend(LegacyDownloadEvent.Message(R.string.checking_storage))
                    }

                    override fun onCopyDone() {
                        trySend(LegacyDownloadEvent.Message(R.string.preparing_files))
                    }

                    // Ready is sent whether result is true or false.
                    override fun onFinished(result: Boolean) {
                        trySend(LegacyDownloadEvent.Ready)
                    }
                }

            val resultCallback =
                object : RouteEventListener {
                    override fun onStatusChanged(resultCode: Int) = Unit

                    // Only a finished route emits an event, passing its Bundle to the collector
                    // unchanged. The other route callbacks are ignored.
                    override fun onRouteFinished(
                        resultCode: Int,
                        resultData: Bundle,
                    ) {
                        trySend(LegacyDownloadEvent.ResultReceived(resultData))
                    }

                    override fun onRouteCancelled(
                        resultCode: Int,
                        resultData: Bundle,
                    ) = Unit

                    override fun onRouteError(
                        resultCode: Int,
                        resultData: Bundle,
                    ) = Unit

                    override fun onRouteStarted(
                        resultCode: Int,
                        resultData: Bundle,
                    ) = Unit

                    override fun onRouteUpdated(
                        resultCode: Int,
                        resultData: Bundle,
                    ) = Unit
                }

            val defaultPath = FilePaths.getMapPath(context)
            // The manager gets the same download callback and prepare listener as the client call
            // below; an earlier run's manager, whose copy task has run, is dropped first.
            DownloadManager2.release()
            // Uses the same three paths as runLegacyTask, but with this flow's callbacks, so
            // events from the manager reach the same collector.
            DownloadManager2.create(
                context,
                defaultPath,
                FilePaths.PathResolver.getMapTempPath(context),
                FilePaths.PathResolver.getMapContainerPath(context),
                downloadCallback,
                prepareListener,
            )

            // The client receives all five listeners. The unzip listener and the result listener
            // go only to the client, not to the manager.
            legacyDownloadClient.load(downloadFileInfoList, downloadCallback, unzipListener, prepareListener, resultCallback)

            awaitClose {
                // Closing the flow releases the client but leaves the DownloadManager2 singleton
                // in place.
                legacyDownloadClient.release()
            }
        }
}
