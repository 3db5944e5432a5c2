/*
 * Runs a spoken-command session on top of the POI info screen. It listens through a recognizer
 * owned by VrVoiceViewModel, parses each phrase into an action, and then opens another screen,
 * changes a navigation setting, or guides the user through picking a search result and putting it
 * into the route. Recognizer callbacks feed handleVoiceResult. LiveData view states switch the
 * visible panel, and one-shot flow events start spoken hints whose completion callbacks listen
 * again. Target data lives in the base-class fields ndbResult, poiItem, wgs84Position and
 * targetName, plus savedPoi; loadTarget clears and refills them before getRouteInfo turns them
 * into a TargetPoint.
 */
package com.tortafen.vr.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.util.AnalyticsLogger
import app.util.CoordinateParser
import app.util.SettingsStore
import app.res2.LayoutIds
import app.res2.ResourceIds2
import app.audio.AudioPlayer
import com.tortafen.model.GeoPoint
import com.tortafen.model.TargetPoint
import com.tortafen.navi.jni.CitusApi
import com.tortafen.navi.jni.EngineApi
import com.tortafen.ui.info.PoiInfoActivity2
import com.tortafen.ui.info.UIInfoRealTimeOil
import com.tortafen.ui.info.UIInfoSearchKindResult
import com.tortafen.ui.kmpt.UiKmptMain
import com.tortafen.ui.navi.MapViewActivity
import com.tortafen.ui.trip.UiTripMain
import commonres.ColorIds
import commonres.DrawableIds
import app.favorite.FavoritePlace
import java.util.ArrayList
import kotlinx.coroutines.launch
import kr.co.citus.engine.struct.NDB_RESULT
import layoutbinding.VrVoiceBinding
import app.settings.NaviSettings
import app.settings.SearchFacade
import app.settings.RouteGuide
import app.settings.RouteTargetManager
import app.settings.ZoomControl
import app.util.FavoriteManager
import history.HistoryManager
import data.OilPriceManager
import voicecommand.AppFunction
import voicecommand.SpeechRecognizerHelper
import app.voice.VoiceCommandParser
import app.voice3.VoiceHintManager
import app.voice3.TtsPlayer
import voicelist.SearchResultAdapter
import app.config.VoiceDataManager
import app.config.VrHintMessages
import vrvoice.VrVoiceViewModel

/**
 * Voice-command screen: it owns the speech prompts and the route edits, and leaves recognition,
 * parsing and list state to VrVoiceViewModel.
 */
class VrVoiceMainActivity : PoiInfoActivity2() {

    private val logTag = "VrVoiceMainActivity"
    private lateinit var binding: VrVoiceBinding
    /**
     * Built by the view model's own Factory from the application; scoped to this activity, so it
     * outlives configuration changes.
     */
    private val viewModel: VrVoiceViewModel by viewModels { VrVoiceViewModel.Factory(application) }

    /**
     * Replaced by a new RotateAnimation on every startSpinner call; stopSpinner clears it from the
     * view but keeps the reference.
     */
    private var spinAnimation: Animation? = null
    /**
     * Home or office place chosen by voice; while it is non-null, getRouteInfo uses it ahead of
     * every other target source.
     */
    private var savedPoi: FavoritePlace? = null

    /**
     * Null until onCreate, and every use goes through a safe call, so speech and its completion
     * callback are both skipped while it is null.
     */
    var voicePlayer: VoiceHintManager? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the recognizer listener is set, so callbacks that speak prompts already
        // have a player.
        voicePlayer = VoiceHintManager(this@VrVoiceMainActivity)
        // Ready, result, no-result and cancel each switch the listening flag and audio focus
        // together, so both stay in step with the recognizer.
        viewModel.setRecognizerListener(
            object : SpeechRecognizerHelper.Listener {
                override fun onReadyForSpeech() {
                    VoiceDataManager.setListening(true)
                    // Takes audio focus only for the listening window; each end callback gives it
                    // back.
                    AudioPlayer.setAudioFocus(this@VrVoiceMainActivity, true)
                    showVoiceIndicator()
                }

                override fun onResult(response: String) {
                    VoiceDataManager.setListening(false)
                    AudioPlayer.setAudioFocus(this@VrVoiceMainActivity, false)
                    hideVoiceIndicator()
                    // Clears any partial or prompt text before the final phrase is handled.
                    setStatusText("")
                    handleVoiceResult(response)
                }

                override fun onPartialResult(response: String) {
                    setStatusText("")
                }

                override fun onNoResult() {
                    VoiceDataManager.setListening(false)
                    AudioPlayer.setAudioFocus(this@VrVoiceMainActivity, false)
                    // The counter rises before the prompt is built, so speakPrompt already sees
                    // the updated exceeded state and can finish instead of listening again.
                    viewModel.getRetryCounter().increase()
                    promptNoSpeech()
                }

                override fun onCancel() {
                    VoiceDataManager.setListening(false)
                    AudioPlayer.setAudioFocus(this@VrVoiceMainActivity, false)
                }

                override fun onError(errorCode: Int) {
                    // Only records the error code as the stage; the listening flag and audio focus
                    // stay as they were.
                    VoiceDataManager.setStage(errorCode)
                }

                override fun onRmsChanged(rmsdB: Float) {
                    scaleMicIcon(rmsdB)
                }
            }
        )
        // The ready prompt is shown before the observers attach, so the first view state can
        // overwrite it.
        setStatusText(getString(ResourceIds2.readyPrompt))
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        restoreAudio()
        // Starts the next session with a fresh failure count.
        viewModel.getRetryCounter().reset()
        voicePlayer?.stop()
    }

    /**
     * The super result is ignored, and the method returns false for every item; only the one fixed
     * item id closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == 1073741832) {
            finish()
        }
        return false
    }

    /**
     * Stops the recognizer and silences speech so nothing listens or talks while the screen is
     * hidden.
     */
    override fun onPause() {
        super.onPause()
        restoreAudio()
        viewModel.stopListening()
        voicePlayer?.stopSilently()
    }

    /**
     * A command stored by onActivityResult is run here, because the platform calls
     * onActivityResult before onResume; it is cleared afterwards so the next resume does not run
     * it again.
     */
    override fun onResume() {
        super.onResume()
        // An empty pending command means no recognizer result is waiting, so a new listening round
        // starts instead.
        if (viewModel.getPendingCommand().length > 0) {
            handleVoiceResult(viewModel.getPendingCommand())
            viewModel.setPendingCommand("")
        } else {
            viewModel.startListening()
        }
    }

    override fun getLayoutId(): Int = LayoutIds.activityVrVoiceMain

    /**
     * Picks the target in fixed order: savedPoi, then the POI result in POI mode, then the stored
     * coordinate in favourite, position or extra mode; otherwise it returns null.
     */
    override fun getRouteInfo(): TargetPoint? {
        val poi = savedPoi
        if (poi != null) {
            return TargetPoint(poi.citusX, poi.citusY, poi.roadId, poi.name)
        }
        if (isPoiMode()) {
            val result = ndbResult
            // The POI name is the two name parts joined with no separator, for example "A" and "B"
            // give "AB".
            return TargetPoint(result.x, result.y, result.roadid_and_se, result.name1 + result.name2)
        }
        // Without a POI the coordinate is only usable in one of these three modes; in any other
        // mode there is no target.
        if (!hasFavData() && !isPositionMode() && !isExtraMode()) {
            return null
        }
        // resolveTarget stores latitude in x and longitude in y, so y then x matches the lon/lat
        // order this conversion expects.
        val currentPoint = CitusApi.convertWgs84LonLatToMap(wgs84Position.y, wgs84Position.x)
        // Coordinate targets carry road id 0 because no road link is known for them.
        return TargetPoint(currentPoint.x, currentPoint.y, 0, targetName)
    }

    /**
     * Both route callbacks only re-sync the dest-only flag with the current route state and
     * refresh the view.
     */
    fun onRouteRefreshed() {
        applyDestOnlyMode()
    }

    fun onRouteUpdated() {
        applyDestOnlyMode()
    }

    /**
     * The voice screen closes itself as soon as the base class has launched navigation.
     */
    override fun afterLaunch() {
        super.afterLaunch()
        finish()
    }

    /**
     * Each button runs editDestination with its edit status directly, without the spoken
     * confirmation that applyDestEdit plays.
     */
    override fun bindClickListeners() {
        binding.btnExtendDest.setOnClickListener { editDestination(VoiceCommandParser.RouteEditStatus.EXTEND_DEST) }
        binding.btnReplaceDest.setOnClickListener { editDestination(VoiceCommandParser.RouteEditStatus.REPLACE_DEST) }
        binding.btnAddWaypoint.setOnClickListener { editDestination(VoiceCommandParser.RouteEditStatus.ADD_WAYPOINT) }
        binding.btnHelp.setOnClickListener { openHelp() }
    }

    /**
     * binding is lateinit, so every member that touches the views depends on this having run
     * first.
     */
    override fun setLayout(contentViewLayoutId: Int) {
        binding = DataBindingUtil.setContentView(this, contentViewLayoutId)
        binding.setViewModel(viewModel)
        // Lets the data-bound layout follow LiveData from the view model.
        binding.lifecycleOwner = this
    }

    /**
     * Every exit path gives up the listening flag and audio focus, whichever branch calls finish.
     */
    override fun finish() {
        restoreAudio()
        super.finish()
    }

    /**
     * Only the fixed request code is handled here; other result codes for it are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the system speech recognizer
        if (requestCode == 199) {
            when (resultCode) {
                RESULT_OK -> {
                    // Keeps only the first, top-ranked hypothesis; an empty list leaves the
                    // pending command unchanged, so onResume starts listening again.
                    data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.let { results ->
                        if (results.isNotEmpty()) {
                            viewModel.setPendingCommand(results[0])
                        }
                    }
                }
                // Dismissing the recognizer dialog ends the whole voice session.
                RESULT_CANCELED -> {
                    finish()
                }
            }
        }
    }

    /**
     * Persistent state comes through LiveData and is applied by handleViewState. One-shot events
     * come through a flow and only start speech.
     */
    private fun observeViewModel() {
        viewModel.getViewState().observe(this) { state -> handleViewState(state) }
        val eventFlow = viewModel.getEvents()
        // repeatOnLifecycle cancels collection below STARTED and restarts it when the screen is
        // started again, so no event speaks while the screen is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                eventFlow.collect { event ->
                    when (event) {
                        is VrVoiceViewModel.ViewState.Result -> {
                            // Reads the reply aloud, then shows the listening prompt and starts a
                            // new recognition round.
                            voicePlayer?.speakCommon(
                                viewModel.getReplyText(),
                                object : TtsPlayer.PlayerCallback {
                                    override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                                        setStatusText(getString(ResourceIds2.listeningPrompt))
                                        toggleListening()
                                    }
                                }
                            )
                        }
                        is VrVoiceViewModel.ViewState.Search -> {
                            playSearchResults()
                        }
                        is VrVoiceViewModel.ViewState.Select -> {
                            playRouteHint()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Every branch except Done ends with setPanelMode, which decides which panel is visible.
     */
    private fun handleViewState(state: VrVoiceViewModel.ViewState) {
        when (state) {
            is VrVoiceViewModel.ViewState.Result -> {
                stopSpinner()
                // The reply text replaces the recognized text straight away, so only the reply
                // stays on screen.
                setStatusText(state.recognizedText)
                setStatusText(state.replyText)
                setPanelMode(VrVoiceViewModel.PanelMode.NORMAL)
            }
            is VrVoiceViewModel.ViewState.Search -> {
                // Clears the status line so only the result list is shown, with the selected row
                // highlighted.
                setStatusText("")
                showSearchResults(state.results)
                selectListItem(state.selectedIndex)
                setPanelMode(VrVoiceViewModel.PanelMode.SEARCH)
            }
            is VrVoiceViewModel.ViewState.Select -> {
                setStatusText(getString(ResourceIds2.selectPrompt))
                // The replace-destination button stays visible in both cases; only extend and
                // add-waypoint depend on the flag.
                runOnUiThread {
                    // Route edit buttons are only offered when the route can be changed
                    if (state.isRouteEditable) {
                        binding.btnExtendDest.visibility = View.VISIBLE
                        binding.btnAddWaypoint.visibility = View.VISIBLE
                    } else {
                        binding.btnExtendDest.visibility = View.GONE
                        binding.btnAddWaypoint.visibility = View.GONE
                    }
                }
                setPanelMode(VrVoiceViewModel.PanelMode.SELECT)
            }
            is VrVoiceViewModel.ViewState.Done -> {
                // Done means parsing produced no usable command, so the not-recognized prompt
                // plays.
                onCommandNotRecognized()
            }
        }
    }

    private fun scaleMicIcon(rmsdB: Float) {
        // Maps loudness to icon size: 10 dB gives 1.25, 0 dB gives 1.0, and -2 dB shrinks it to
        // 0.95.
        val scale = 1 + rmsdB / 40f
        binding.voiceIndicator.scaleX = scale
        binding.voiceIndicator.scaleY = scale
    }

    /**
     * Chooses between the system recognizer dialog and the in-app recognizer, according to the
     * stored setting.
     */
    private fun toggleListening() {
        if (isSystemRecognizerEnabled()) {
            viewModel.startSystemRecognizer(this@VrVoiceMainActivity)
        } else {
            viewModel.startRecognizer()
        }
    }

    private fun playSearchResults() {
        // Stays silent and does not listen again when there is nothing to read out.
        if (!viewModel.hasSearchResults()) {
            return
        }
        try {
            val keyword = viewModel.getKeyword()
            val playFinishedCallback = object : TtsPlayer.PlayerCallback {
                override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                    toggleListening()
                }
            }
            // The wording differs for one result and for several; either way listening restarts
            // after playback.
            if (viewModel.hasMultipleResults()) {
                voicePlayer?.speakRepeatWhereToGoLast(this@VrVoiceMainActivity, keyword, playFinishedCallback)
            } else {
                voicePlayer?.speakRepeatWhereToGo(this@VrVoiceMainActivity, keyword, playFinishedCallback)
            }
        } catch (e: IndexOutOfBoundsException) {
            // When the index exception is caught, playback is skipped and listening does not
            // restart from here.
            e.printStackTrace()
        }
    }

    private fun resumePlayback() {
        playRouteHint()
    }

    /**
     * The hint depends on the route: with only a destination it offers insert or replace, and with
     * a full route it offers replacing the goal. In any other state nothing is spoken, and
     * listening does not restart.
     */
    private fun playRouteHint() {
        val playFinishedCallback = object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                toggleListening()
            }
        }

        when (getRouteSession().getState()) {
            RouteTargetManager.RouteState.DEST_ONLY -> voicePlayer?.speakInsertOrReplace(this@VrVoiceMainActivity, playFinishedCallback)
            RouteTargetManager.RouteState.FULL -> voicePlayer?.speakReplaceGoal(this@VrVoiceMainActivity, playFinishedCallback)
            else -> { }
        }
    }

    /**
     * Wipes every target source that getRouteInfo reads, so a new selection cannot mix with the
     * previous one.
     */
    private fun resetState() {
        ndbResult = null
        poiItem = null
        wgs84Position = GeoPoint(0.0, 0.0)
        targetName = ""
        savedPoi = null
    }

    private fun selectListItem(index: Int) {
        val adapter = binding.resultList.adapter
        if (adapter != null) {
            val resultAdapter = adapter as SearchResultAdapter
            // An index past the end is ignored; negative indexes are passed to the adapter
            // unchecked.
            if (index >= resultAdapter.count) return
            runOnUiThread {
                resultAdapter.setSelectedPosition(index)
            }
        }
    }

    /**
     * The boolean extra is true when the kind already appears in favourites or in history; the
     * activity closes after starting the result screen.
     */
    private fun openKindResult(context: Context, kind: String) {
        val onCollection = FavoriteManager.getInstance(context).hasTitle(kind)
        val onHistory = HistoryManager.getInstance().isHistory(context, kind)
        context.startActivity(UIInfoSearchKindResult.IntentFactory.newKindIntent(context, kind, -1, -1, onCollection || onHistory))
        finish()
    }

    private fun showVoiceIndicator() {
        binding.voiceIndicator.visibility = View.VISIBLE
        // Resets the scale so the RMS size from the last round does not carry over.
        binding.voiceIndicator.scaleX = 1f
        binding.voiceIndicator.scaleY = 1f
        binding.micIcon.setImageResource(DrawableIds.voiceListening)
    }

    private fun hideVoiceIndicator() {
        binding.voiceIndicator.visibility = View.INVISIBLE
    }

    private fun startSpinner() {
        binding.spinner.visibility = View.VISIBLE
        // Rotates a full turn around the view's own centre (relative-to-self mode, pivot 0.5 on
        // each axis), 3000 ms per turn.
        spinAnimation = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f).apply { duration = 3000L }
        // -1 is Animation.INFINITE, so the spinner turns until stopSpinner clears it.
        spinAnimation?.repeatCount = -1
        spinAnimation?.fillAfter = true
        binding.spinner.animation = spinAnimation
        spinAnimation?.startNow()
    }

    private fun stopSpinner() {
        binding.spinner.clearAnimation()
        binding.spinner.visibility = View.INVISIBLE
        // Also returns the mic icon to its idle image, undoing showVoiceIndicator's listening
        // image.
        binding.micIcon.setImageResource(DrawableIds.voiceIdle)
    }

    private fun showSearchResults(results: ArrayList<NDB_RESULT>) {
        runOnUiThread {
            // A fresh adapter is built for every result set, so the selected position starts from
            // the adapter's default.
            val adapter = SearchResultAdapter(this@VrVoiceMainActivity, -1).apply { setItems(results) }
            binding.resultList.adapter = adapter
            // Tapping a row follows the same path as a spoken selection: select it, then check the
            // target and route.
            binding.resultList.setOnItemClickListener { _, _, position, _ ->
                viewModel.selectResult(position)
                refreshNavigationState()
            }
        }
    }

    private fun dispatchAction(action: String?, item: String?) {
        // Category entries open a kind search under a fixed category name; OTHER speaks a fixed
        // reply and then goes back to the map.
        when (AppFunction.fromName(action)) {
            AppFunction.KMPT -> {
                // The spoken item is passed on under the "kmpt_name" extra.
                startActivity(Intent(this@VrVoiceMainActivity, UiKmptMain::class.java).apply { putExtra("kmpt_name", item) })
                finish()
            }
            AppFunction.REAL_TIME_OIL -> {
                openRealTimeOil()
            }
            AppFunction.PARKING -> {
                openKindResult(this@VrVoiceMainActivity, "停車場")
            }
            AppFunction.GAS_STATION -> {
                openKindResult(this@VrVoiceMainActivity, "加油站")
            }
            AppFunction.TOILET -> {
                openKindResult(this@VrVoiceMainActivity, "洗手間")
            }
            AppFunction.TRAVEL -> {
                startActivityAndFinish(this@VrVoiceMainActivity, UiTripMain::class.java)
            }
            AppFunction.NAVI -> {
                openMapView()
            }
            AppFunction.OTHER -> {
                speakAndFinish("不支援指令")
            }
        }
    }

    private fun startActivityAndFinish(context: Context, clazz: Class<*>) {
        val intent = Intent(context, clazz)
        // NEW_TASK lets the context be any Context; NO_ANIMATION skips the transition before this
        // screen closes.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        context.startActivity(intent)
        finish()
    }

    private fun speakAndFinish(text: String) {
        // The map opens only after the sentence has been spoken, so the reply is not cut off.
        voicePlayer?.speakCommon(text, object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                openMapView()
                finish()
            }
        })
    }

    private fun setStatusText(statusText: String) {
        binding.statusText.text = statusText
    }

    private fun openRealTimeOil() {
        // Success, failure and no-data all lead to the same result step; the start callback does
        // nothing.
        OilPriceManager.getInstance().refresh(this@VrVoiceMainActivity, object : OilPriceManager.Callback {
            override fun onSuccess() {
                openRealTimeOilResult()
            }

            override fun onFailure() {
                openRealTimeOilResult()
            }

            override fun onNoData() {
                openRealTimeOilResult()
            }

            override fun onStart() { }
        })
    }

    private fun applyDestOnlyMode() {
        val routeState = getRouteSession()
        // The flag is true only in DEST_ONLY; FULL and EMPTY both clear it.
        viewModel.setDestOnlyMode(routeState.getState() == RouteTargetManager.RouteState.DEST_ONLY)
        viewModel.refresh()
    }

    private fun openRealTimeOilResult() {
        val stationInfo = OilPriceManager.getInstance().getStationInfo()
        // With no station info the voice screen stays open and nothing else happens.
        if (stationInfo != null) {
            startActivity(UIInfoRealTimeOil.createIntent(this@VrVoiceMainActivity, stationInfo))
            finish()
        }
    }

    private fun openMapView() {
        val intent = Intent(this@VrVoiceMainActivity, MapViewActivity::class.java)
        // CLEAR_TOP brings an existing map activity to the front and removes the activities above
        // it from the stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    private fun setPanelMode(mode: VrVoiceViewModel.PanelMode) {
        // Hides all four views first, then shows only the ones for the mode; the help button
        // appears only in NORMAL.
        runOnUiThread {
            binding.normalPanel.visibility = View.GONE
            binding.selectPanel.visibility = View.GONE
            binding.resultList.visibility = View.GONE
            binding.btnHelp.visibility = View.GONE

            when (mode) {
                VrVoiceViewModel.PanelMode.NORMAL -> {
                    binding.normalPanel.visibility = View.VISIBLE
                    binding.btnHelp.visibility = View.VISIBLE
                }
                VrVoiceViewModel.PanelMode.SEARCH -> {
                    binding.resultList.visibility = View.VISIBLE
                }
                VrVoiceViewModel.PanelMode.SELECT -> {
                    binding.selectPanel.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun handleVoiceResult(speech: String) {
        startSpinner()
        stopSpinner()
        // The phrase is logged as recognized before parsing; branches that fail later log again
        // through onCommandNotRecognized.
        logVoiceResult(speech, true)
        when (val action = viewModel.parseCommand(speech)) {
            is VoiceCommandParser.Action.AppAction -> {
                if (action.isOpen) {
                    dispatchAction(action.target, action.value)
                } else {
                    // Closing the voice feature itself plays the goodbye speech and finishes;
                    // closing any other target speaks a close message and returns to the map.
                    if (action.target == "聲控") {
                        stopSpinner()
                        endVoiceSession()
                        return
                    }
                    speakAndFinish("關閉" + action.target)
                }
            }
            is VoiceCommandParser.Action.HomeOrOffice -> {
                if (action.isHome) navigateHome() else navigateOffice()
            }
            is VoiceCommandParser.Action.NaviAction -> {
                // The target is loaded once here. With a full route it is applied as a direct
                // destination replacement. Otherwise refreshNavigationState reloads it in Normal
                // mode.
                if (action.isGoto) {
                    if (viewModel.hasTarget() && loadTarget(viewModel.getMode(), viewModel.getTarget())) {
                        val status = getRouteSession()
                        if (status != null && status.getState() == RouteTargetManager.RouteState.FULL) {
                            applyDestEdit(status, VoiceCommandParser.RouteEditStatus.REPLACE_DEST)
                            return
                        }
                    }
                    refreshNavigationState()
                } else {
                    // The engine command is issued only in this navigation state, before guidance
                    // is reset.
                    if (RouteGuide.getNaviState() == 1) {
                        EngineApi.ApiProxy_execute(16)
                    }
                    // Guidance is reset, the route cancelled and both option sets cleared before
                    // the map is marked ready and reopened.
                    MapViewActivity.GuideReset.reset()
                    RouteGuide.cancelRoute()
                    RouteGuide.getPrimaryOptions().reset()
                    RouteGuide.getSecondaryOptions().reset()
                    NaviSettings.markMapViewReady()
                    openMapView()
                    finish()
                }
            }
            is VoiceCommandParser.Action.Zoom -> {
                // The last argument is the inverse of isZoomIn.
                ZoomControl.applyZoom(this@VrVoiceMainActivity, NaviSettings.getNaviViewMode(this), !action.isZoomIn)
                openMapView()
                finish()
            }
            is VoiceCommandParser.Action.MapModeChange -> {
                stopSpinner()
                ZoomControl.cycleZoom(this@VrVoiceMainActivity)
                openMapView()
                finish()
            }
            is VoiceCommandParser.Action.Intersection -> {
                viewModel.searchIntersection(action.road1, action.road2)
            }
            is VoiceCommandParser.Action.Mute -> {
                // Navigation voice is enabled exactly when the command is not a mute.
                NaviSettings.NavigationVoice.setNavigationVoiceEnabled(this@VrVoiceMainActivity, !action.isMute)
                openMapView()
                finish()
            }
            is VoiceCommandParser.Action.Search -> {
                when {
                    action.isNearby -> viewModel.searchNearby(action.word)
                    else -> viewModel.searchKeyword(action.word)
                }
            }
            is VoiceCommandParser.Action.SystemAction -> {
                // Only the back-to-navi form reopens the map; every form closes the voice screen.
                if (action.isBackToNavi) openMapView()
                finish()
            }
            is VoiceCommandParser.Action.ItemAction -> {
                when {
                    // Moving through the list needs search results; otherwise the not-recognized
                    // prompt plays.
                    action.isPrevious -> runIfReady { selectPrevious() }
                    else -> runIfReady { selectNext() }
                }
            }
            is VoiceCommandParser.Action.Prefix -> {
                runIfReady { applyPoiSelection(action) }
            }
            is VoiceCommandParser.Action.NormalAction -> {
                when {
                    // Redo clears the list and puts the ready prompt back without leaving the
                    // screen.
                    action.isRedo -> {
                        viewModel.clearResults()
                        viewModel.setMessage(getString(ResourceIds2.readyPrompt), "")
                        viewModel.refresh()
                    }
                    else -> endVoiceSession()
                }
            }
            is VoiceCommandParser.Action.UnknownAction -> speakAndFinish("不支援指令")
            is VoiceCommandParser.Action.ChangeTarget -> {
                // The route edit runs only when a target exists and loadTarget resolved it;
                // otherwise the command counts as not recognized.
                if (viewModel.hasTarget() && loadTarget(viewModel.getMode(), viewModel.getTarget())) {
                    val status = getRouteSession()!!
                    applyDestEdit(status, action.status)
                    return
                }
                onCommandNotRecognized()
            }
        }
    }

    private fun onCommandNotRecognized() {
        // Logs the view model's spoken text with recognized set to false, then plays the matching
        // prompt.
        logVoiceResult(viewModel.getSpokenText(), false)
        promptNotRecognized()
    }

    private fun logVoiceResult(text: String, recognized: Boolean) {
        // The event value is 1 for a recognized phrase and 0 for one that was not.
        AnalyticsLogger.logEventWithValue(this, "聲控行為", "聲控收音結束", text, if (recognized) 1L else 0L)
    }

    /**
     * Guards list commands so they only run while search results exist.
     */
    private fun runIfReady(block: () -> Unit) {
        if (viewModel.hasSearchResults()) {
            block()
        } else {
            onCommandNotRecognized()
        }
    }

    // No resolved POI and no valid coordinate for the current target
    private fun isTargetInvalid(): Boolean {
        // x and y are passed in the stored order, latitude then longitude.
        val validCoordinate = CoordinateParser.isInTaiwanRange(wgs84Position.x, wgs84Position.y)
        return ndbResult == null && !validCoordinate
    }

    private fun isCurrentTargetInRoute(point: TargetPoint?): Boolean {
        // The target counts as already routed when it matches either the destination or the
        // previous destination.
        val destination = getRouteSession().getDestination()
        val waypoint = getRouteSession().getPreviousDestination()
        return RouteTargetManager.isSameLocation(destination, point) || RouteTargetManager.isSameLocation(waypoint, point)
    }

    private fun isPointInRoute(point: TargetPoint): Boolean {
        val destination = getRouteSession().getDestination()
        val waypoint = getRouteSession().getPreviousDestination()
        return RouteTargetManager.isSameLocation(destination, point) || RouteTargetManager.isSameLocation(waypoint, point)
    }

    /**
     * Both existence checks rely on the stored location's own validity test.
     */
    private fun isHomePoiExist(): Boolean = SettingsStore.getHomeLocation(this).isValid()

    private fun isOfficePoiExist(): Boolean = SettingsStore.getOfficeLocation(this).isValid()

    // The setting is read through the shared preferences, which only a settings page may have loaded yet.
    private fun isSystemRecognizerEnabled(): Boolean {
        SettingsStore.getDefaultPreferences(this)
        return SettingsStore.isUseGoogleAsrDialog()
    }

    /**
     * Shared by onPause, onDestroy and finish, so audio focus is released on each path that leaves
     * the screen.
     */
    private fun restoreAudio() {
        VoiceDataManager.setListening(false)
        AudioPlayer.setAudioFocus(this@VrVoiceMainActivity, false)
    }

    private fun openHelp() {
        // The help screen opens on top, so this activity stays on the stack underneath it.
        val intent = Intent(this, VrVoiceHelpActivity::class.java).putExtra("comeFromWhereKey", 1)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
    }

    /**
     * savedPoi is set before the route check, so getRouteInfo already points at home even when the
     * already-in-route prompt plays.
     */
    private fun navigateHome() {
        val homeExist = isHomePoiExist()
        "isHomePoiExist:$homeExist"
        // An unset home place gets its own prompt and never reaches the route check.
        if (!isHomePoiExist()) {
            promptHomeNotSet()
            return
        }
        val place = SettingsStore.getHomeLocation(this)
        savedPoi = place
        if (place != null) {
            if (isPointInRoute(TargetPoint(place.citusX, place.citusY, place.roadId, place.name))) {
                promptAlreadyInRoute()
            } else {
                startHomeNavigation()
            }
        }
    }

    /**
     * Mirrors navigateHome, with the office location and its own not-set prompt.
     */
    private fun navigateOffice() {
        if (!isOfficePoiExist()) {
            promptOfficeNotSet()
            return
        }
        val place = SettingsStore.getOfficeLocation(this)
        savedPoi = place
        if (place != null) {
            if (isPointInRoute(TargetPoint(place.citusX, place.citusY, place.roadId, place.name))) {
                promptAlreadyInRoute()
            } else {
                startOfficeNavigation()
            }
        }
    }

    /**
     * resetState clears savedPoi, so home is read again afterwards; mode HOME makes later
     * loadTarget calls reload home as well.
     */
    private fun startHomeNavigation() {
        resetState()
        viewModel.setMode(VrVoiceViewModel.Mode.HOME)

        savedPoi = SettingsStore.getHomeLocation(this@VrVoiceMainActivity)
        // Navigation starts only after the confirmation has been spoken.
        voicePlayer?.speakHome(this@VrVoiceMainActivity, object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                startNavigation()
            }
        })
    }

    /**
     * Forces Normal mode, so loadTarget resolves the list selection rather than home or office.
     */
    private fun refreshNavigationState() {
        viewModel.setMode(VrVoiceViewModel.Mode.Normal)

        loadTarget(viewModel.getMode(), viewModel.getTarget())

        // Without a POI or an in-range coordinate, the invalid-target prompt plays and nothing
        // changes.
        if (isTargetInvalid()) {
            promptInvalidTarget()
            return
        }

        if (isCurrentTargetInRoute(getRouteInfo())) {
            promptAlreadyInRoute()
            return
        }

        // With an existing route the dest-only flag is refreshed for the edit panel; with no route
        // a spoken confirmation leads straight into navigation. A null state does nothing.
        when (getRouteSession().getState()) {
            RouteTargetManager.RouteState.DEST_ONLY,
            RouteTargetManager.RouteState.FULL -> applyDestOnlyMode()
            RouteTargetManager.RouteState.EMPTY -> {
                startSpinner()
                val keyword = viewModel.getKeyword()
                voicePlayer?.speakReadyToGo(this@VrVoiceMainActivity, keyword, object : TtsPlayer.PlayerCallback {
                    override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                        startNavigation()
                    }
                })
            }
            null -> {}
        }
    }

    /**
     * Office counterpart of startHomeNavigation, with the same reset-then-reload order.
     */
    private fun startOfficeNavigation() {
        resetState()
        viewModel.setMode(VrVoiceViewModel.Mode.OFFICE)

        savedPoi = SettingsStore.getOfficeLocation(this@VrVoiceMainActivity)

        voicePlayer?.speakOffice(this@VrVoiceMainActivity, object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                startNavigation()
            }
        })
    }

    /**
     * Button path: it reloads the target, updates the route session for the chosen edit,
     * highlights the pressed button and starts the route task at once.
     */
    private fun editDestination(destAction: VoiceCommandParser.RouteEditStatus) {
        loadTarget(viewModel.getMode(), viewModel.getTarget())

        startSpinner()

        val routeStatus = getRouteSession()
        when (destAction) {
            VoiceCommandParser.RouteEditStatus.EXTEND_DEST -> {
                binding.btnExtendDest.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                // EXTEND sets the destination, ADD_WAYPOINT sets the previous destination, and
                // REPLACE uses the direct setter.
                routeStatus.setDestination(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.ADD_WAYPOINT -> {
                binding.btnAddWaypoint.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                routeStatus.setPreviousDestination(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.REPLACE_DEST -> {
                binding.btnReplaceDest.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                routeStatus.setDestinationDirect(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.EMPTY -> {}
        }

        runRouteTask()
    }

    /**
     * Voice path: the route session is updated right after speech starts, and the route task waits
     * for playback to finish. If voicePlayer is null, neither the speech nor the route task runs.
     */
    private fun applyDestEdit(routeStatus: RouteTargetManager, destAction: VoiceCommandParser.RouteEditStatus) {
        startSpinner()

        val resumeCallback = object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                runRouteTask()
            }
        }

        when (destAction) {
            VoiceCommandParser.RouteEditStatus.EXTEND_DEST -> {
                voicePlayer?.speakExtend(this@VrVoiceMainActivity, resumeCallback)
                binding.btnExtendDest.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                routeStatus.setDestination(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.ADD_WAYPOINT -> {
                voicePlayer?.speakInsert(this@VrVoiceMainActivity, resumeCallback)
                binding.btnAddWaypoint.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                routeStatus.setPreviousDestination(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.REPLACE_DEST -> {
                voicePlayer?.speakReplace(this@VrVoiceMainActivity, resumeCallback)
                binding.btnReplaceDest.setTextColor(ContextCompat.getColor(this@VrVoiceMainActivity, ColorIds.highlight))
                routeStatus.setDestinationDirect(getRouteInfo())
            }
            VoiceCommandParser.RouteEditStatus.EMPTY -> {}
        }
    }

    /**
     * Speaks the goodbye line and closes only after it has finished.
     */
    fun endVoiceSession() {
        voicePlayer?.speakClose(this, object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                finish()
            }
        })
    }

    private fun selectPrevious() {
        // Each move is followed by refresh, so the view state shows the new selection.
        viewModel.selectPrevious()
        viewModel.refresh()
    }

    private fun selectNext() {
        viewModel.selectNext()
        viewModel.refresh()
    }

    private fun applyPoiSelection(action: VoiceCommandParser.Action.Prefix) {
        // Selects the spoken index, then runs the same target and route checks as a tapped row.
        viewModel.selectByIndex(action.idx)
        refreshNavigationState()
    }

    /**
     * Returns true when a target was stored and false when the favourite item or POI result is
     * null.
     */
    private fun resolveTarget(target: VrVoiceViewModel.Target): Boolean {
        when (target) {
            is VrVoiceViewModel.Target.Favorite -> {
                val item = target.item
                if (item != null) {
                    viewModel.setFavoriteTarget(item, item.type)
                    // A favourite is first looked up by its region code; the first hit becomes a
                    // POI target with display type 0.
                    val results = SearchFacade.searchByUbcode(item.regionCode)
                    if (results != null && !results.isEmpty()) {
                        dataDisplayType = 0
                        val first = results[0] as NDB_RESULT
                        ndbResult = first
                        poiItem = SearchFacade.buildDetail(first)
                    } else {
                        // With no hit the favourite becomes a coordinate target with display type
                        // 1, for example latitude 25.0 and longitude 121.5 stored as
                        // GeoPoint(25.0, 121.5) together with the favourite's name.
                        dataDisplayType = 1
                        wgs84Position = GeoPoint(item.latitude, item.longitude)
                        targetName = item.name
                    }
                    return true
                }
            }
            is VrVoiceViewModel.Target.Poi -> {
                val result = target.result
                if (result != null) {
                    ndbResult = result
                    poiItem = SearchFacade.buildDetail(result)
                    dataDisplayType = 0
                    // The POI is passed to the view model together with the fixed type value 4.
                    viewModel.setPoiTarget(ndbResult, 4)
                    return true
                }
            }
        }
        return false
    }

    private fun loadTarget(mode: VrVoiceViewModel.Mode, target: VrVoiceViewModel.Target): Boolean {
        // Clears first, so a failed resolve leaves no stale target behind.
        resetState()

        // Home and office modes always report success, even when the stored place is not valid.
        var resolved = true
        when (mode) {
            VrVoiceViewModel.Mode.Normal -> resolved = resolveTarget(target)
            VrVoiceViewModel.Mode.HOME -> savedPoi = SettingsStore.getHomeLocation(this@VrVoiceMainActivity)
            VrVoiceViewModel.Mode.OFFICE -> savedPoi = SettingsStore.getOfficeLocation(this@VrVoiceMainActivity)
        }
        return resolved
    }

    /**
     * Each prompt helper passes a fixed type code, which VrHintMessages.buildStatus turns into
     * display and spoken text.
     */
    private fun promptNotRecognized() {
        playPrompt(0)
    }

    private fun promptNoSpeech() {
        playPrompt(1)
    }

    private fun promptInvalidTarget() {
        playPrompt(3)
    }

    private fun promptAlreadyInRoute() {
        playPrompt(5)
    }

    private fun promptHomeNotSet() {
        playPrompt(8)
    }

    private fun promptOfficeNotSet() {
        playPrompt(11)
    }

    /**
     * Posts to the UI thread because the prompts are triggered from recognizer and playback
     * callbacks.
     */
    private fun playPrompt(type: Int) {
        runOnUiThread { speakPrompt(type) }
    }

    private fun speakPrompt(type: Int) {
        // The exceeded flag goes into the message, so the last failed attempt can be worded
        // differently before the screen closes.
        val prompt = VrHintMessages.buildStatus(this, type, viewModel.getRetryCounter().isExceeded())
        viewModel.setPrompt(prompt.displayText, prompt.detailText)
        val promptCallback = object : TtsPlayer.PlayerCallback {
            override fun onPlaybackDone(playInfo: VoiceHintManager.VoiceHintType, sentence: String?) {
                // Give up once too many attempts failed, otherwise listen again
                if (viewModel.getRetryCounter().isExceeded()) {
                    finish()
                    return
                }
                viewModel.startListening()
            }
        }
        voicePlayer?.speakResult(prompt, promptCallback)
    }

    companion object {
        @JvmStatic
        fun createIntent(ctx: Context, showIntro: Boolean): Intent {
            return Intent().apply {
                if (showIntro) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    setClass(ctx, VrVoiceIntroActivity::class.java)
                } else {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    setClass(ctx, VrVoiceMainActivity::class.java)
                }
            }
        }
    }
}
