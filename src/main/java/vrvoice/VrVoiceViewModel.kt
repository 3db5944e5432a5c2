package vrvoice

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.search2.AsrResultParser
import app.search2.NearbyRepository
import app.search2.NearbySearchManager
import app.voice.NearbyEntry
import app.voice.NearbyIdEntry
import app.voice.VoiceCommandParser
import com.tortafen.model.FavoriteItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kr.co.citus.engine.struct.NDB_RESULT
import voicecommand.SpeechRecognizerHelper
import java.io.IOException

/**
 * State of the voice-control screen: the recognizer, the spoken command's parse, the search it
 * leads to and the result the user picks. Each state is both kept (viewState, for the panels) and
 * sent once (events, for the voice reply that follows it).
 */
class VrVoiceViewModel(application: Application) : AndroidViewModel(application) {

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = VrVoiceViewModel(application) as T
    }

    sealed class ViewState {
        data class Result(val recognizedText: String, val replyText: String) : ViewState()
        data class Search(val results: ArrayList<NDB_RESULT>, val selectedIndex: Int) : ViewState()
        data class Select(val isRouteEditable: Boolean) : ViewState()
        object Done : ViewState()
    }

    enum class PanelMode { NORMAL, SEARCH, SELECT }

    /** Normal navigates to the picked result; HOME and OFFICE to the stored places. */
    enum class Mode { Normal, HOME, OFFICE }

    sealed class Target {
        data class Favorite(val item: FavoriteItem?) : Target()
        data class Poi(val result: NDB_RESULT?) : Target()
    }

    /** Listens that heard nothing; after the limit the screen gives up. */
    class RetryCounter(private val limit: Int) {
        private var count = 0

        fun increase() {
            count++
        }

        fun reset() {
            count = 0
        }

        fun isExceeded(): Boolean = count >= limit
    }

    private val parser = VoiceCommandParser()
    private val searchManager = NearbySearchManager(NearbyRepository(NEARBY_TABLE, NEARBY_ID_TABLE))
    private val recognizer = SpeechRecognizerHelper(application)
    private val retryCounter = RetryCounter(2)

    private val viewState = MutableLiveData<ViewState>()
    private val events = MutableSharedFlow<ViewState>(extraBufferCapacity = 8)

    private var stage = PanelMode.NORMAL
    private var mode = Mode.Normal
    private var recognizedText = ""
    private var replyText = ""
    private var spokenText = ""
    private var keyword = ""
    private var pendingCommand = ""
    private var destOnly = false
    private val targets = ArrayList<Target>()
    private val shownResults = ArrayList<NDB_RESULT>()
    private var selectedIndex = -1

    init {
        try {
            parser.loadReplaceTable(application)
        } catch (e: IOException) {
            // without the table the recognised text is parsed as it is
        }
    }

    override fun onCleared() {
        recognizer.destroy()
    }

    fun getViewState(): LiveData<ViewState> = viewState

    fun getEvents(): Flow<ViewState> = events

    fun getRetryCounter(): RetryCounter = retryCounter

    // ---- listening ----

    fun setRecognizerListener(listener: SpeechRecognizerHelper.Listener) {
        recognizer.listener = listener
    }

    fun startListening() {
        startRecognizer()
    }

    fun stopListening() {
        recognizer.stop()
    }

    fun startRecognizer() {
        recognizer.start()
    }

    /** Android's own recognizer dialog; its answer comes back to the activity as request 199. */
    fun startSystemRecognizer(activity: Activity) {
        try {
            activity.startActivityForResult(SpeechRecognizerHelper.createIntent(), 199)
        } catch (e: ActivityNotFoundException) {
            startRecognizer()
        }
    }

    fun getPendingCommand(): String = pendingCommand

    fun setPendingCommand(command: String) {
        pendingCommand = command
    }

    // ---- commands ----

    fun parseCommand(speech: String): VoiceCommandParser.Action {
        spokenText = speech
        recognizedText = speech
        return parser.parse(speech)
    }

    fun getSpokenText(): String = spokenText

    fun getReplyText(): String = replyText

    fun getKeyword(): String = keyword

    fun setMessage(text: String, reply: String) {
        recognizedText = text
        replyText = reply
        stage = PanelMode.NORMAL
    }

    /** A prompt is shown at once; the screen speaks it itself, so no event follows. */
    fun setPrompt(displayText: String, detailText: String) {
        recognizedText = displayText
        replyText = detailText
        setState(ViewState.Result(recognizedText, replyText))
    }

    fun getMode(): Mode = mode

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setDestOnlyMode(destOnly: Boolean) {
        this.destOnly = destOnly
        stage = PanelMode.SELECT
    }

    /** Shows and announces the current stage. */
    fun refresh() {
        publish(
            when (stage) {
                PanelMode.NORMAL -> ViewState.Result(recognizedText, replyText)
                PanelMode.SEARCH -> ViewState.Search(ArrayList(shownResults), selectedIndex)
                PanelMode.SELECT -> ViewState.Select(destOnly)
            }
        )
    }

    // ---- searches ----

    /** A place near here, by its kind or brand ("附近的加油站"). */
    fun searchNearby(word: String) {
        showResults(word, searchManager.searchNearbyPois(getApplication(), word))
    }

    /** A favourite by its name first, then a POI by name, then an address. */
    fun searchKeyword(word: String) {
        val favorites = searchManager.searchPoiNames(getApplication(), word)
        if (word.isNotEmpty() && favorites.isNotEmpty()) {
            keyword = word
            targets.clear()
            shownResults.clear()
            for (item in favorites) {
                targets.add(Target.Favorite(item))
                shownResults.add(NDB_RESULT().apply { name1 = item.name ?: "" })
            }
            selectResults()
            return
        }
        val pois = searchManager.searchPoiList(word)
        if (pois.getResults().isNotEmpty()) {
            showResults(word, pois)
        } else {
            showResults(word, searchManager.searchAddress(word))
        }
    }

    fun searchIntersection(road1: String, road2: String) {
        showResults(road1 + road2, searchManager.searchIntersection(road1, road2))
    }

    fun clearResults() {
        targets.clear()
        shownResults.clear()
        selectedIndex = -1
        stage = PanelMode.NORMAL
    }

    fun hasSearchResults(): Boolean = targets.isNotEmpty()

    fun hasMultipleResults(): Boolean = targets.size > 1

    // ---- picking ----

    fun selectResult(position: Int) {
        selectByIndex(position)
    }

    fun selectByIndex(index: Int) {
        if (index in targets.indices) selectedIndex = index
    }

    fun selectPrevious() {
        if (selectedIndex > 0) selectedIndex--
    }

    fun selectNext() {
        if (selectedIndex < targets.size - 1) selectedIndex++
    }

    fun hasTarget(): Boolean = selectedIndex in targets.indices

    fun getTarget(): Target = if (hasTarget()) targets[selectedIndex] else Target.Poi(null)

    /** The picked favourite becomes what the replies name; sourceType is its favourite type. */
    fun setFavoriteTarget(item: FavoriteItem, sourceType: Int) {
        keyword = item.name ?: ""
    }

    /** The picked result becomes what the replies name; sourceType 4 is a search result. */
    fun setPoiTarget(result: NDB_RESULT?, sourceType: Int) {
        if (result != null) keyword = result.name1 + result.name2
    }

    private fun showResults(word: String, parser: AsrResultParser) {
        keyword = word
        targets.clear()
        shownResults.clear()
        for (result in parser.getResults()) {
            targets.add(Target.Poi(result))
            shownResults.add(result)
        }
        selectResults()
    }

    /** The first result is picked; with none the search ends as not found. */
    private fun selectResults() {
        if (targets.isEmpty()) {
            selectedIndex = -1
            stage = PanelMode.NORMAL
            publish(ViewState.Done)
            return
        }
        selectedIndex = 0
        stage = PanelMode.SEARCH
        refresh()
    }

    private fun publish(state: ViewState) {
        setState(state)
        events.tryEmit(state)
    }

    private fun setState(state: ViewState) {
        if (Looper.myLooper() == Looper.getMainLooper()) viewState.value = state else viewState.postValue(state)
    }

    companion object {
        /** Spoken kinds, by the kind names of the map data. */
        private val NEARBY_TABLE = listOf(
            NearbyEntry("加油站", "交通", "加油站"),
            NearbyEntry("停車場停車位", "交通", "停車場"),
            NearbyEntry("車站火車站", "交通", "車站"),
            NearbyEntry("便利商店超商", "購物", "便利商店"),
            NearbyEntry("百貨公司百貨商場購物中心", "購物", "百貨商場"),
            NearbyEntry("咖啡廳咖啡店", "餐飲", "咖啡"),
            NearbyEntry("餐廳吃飯", "餐飲", "餐廳"),
            NearbyEntry("公園", "休閒", "公園"),
            NearbyEntry("景點", "休閒", "景點")
        )

        /** Spoken brands, by the brand codes the search takes (the parser's own two). */
        private val NEARBY_ID_TABLE = listOf(
            NearbyIdEntry("7-11統一超商小七", "B010106"),
            NearbyIdEntry("OK超商OK便利商店", "B070118")
        )
    }
}
