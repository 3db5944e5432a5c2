/*
 * Drives the TTS voice settings screen. On creation it loads the supported flag, the stored model
 * id and three language groups of voices from the repository into one state flow. User picks go
 * through selectModel, which updates the shown selection at once and, after 200 ms without another
 * pick, posts the id to a conflated channel. A single loop drains that channel on the TTS
 * dispatcher and applies each id through the repository, setting isApplying around the call and
 * reporting failures both in state and as a one-shot toast event. The factory wires the repository
 * and a single-thread executor dispatcher, which onCleared closes.
 */
package com.tortafen.ui.settings.voice

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.settings.NaviSettings
import app.settings.TtsSettings
import app.util.TtsDispatcherProvider
import com.tortafen.model.tts.TtsVoiceModel
import ttsmodel.TtsModelRepository
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TtsLanguageViewModel(
    private val app: Application,
    private val repository: TtsModelRepository,
    private val ttsDispatcher: TtsDispatcherProvider,
) : AndroidViewModel(app) {

    /**
     * The screen renders this snapshot, and every change goes through copy inside update, so
     * changing one field leaves the others intact.
     */
    data class TtsLanguageUiState(
        val mandarin: List<TtsVoiceModel> = emptyList(),
        val taiwanese: List<TtsVoiceModel> = emptyList(),
        val english: List<TtsVoiceModel> = emptyList(),
        val selectedModelId: String = "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F",
        val supported: Boolean = false,
        val isApplying: Boolean = false,
        val error: String? = null,
    )

    private val mutableState = MutableStateFlow(TtsLanguageUiState())
    val state: StateFlow<TtsLanguageUiState> = mutableState.asStateFlow()

    sealed class UiEvent {
        data class ShowToast(val message: String) : UiEvent()
    }

    /**
     * tryEmit never suspends; when no collector is subscribed, a toast is not kept for later.
     */
    private val mutableEvents = MutableSharedFlow<UiEvent>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<UiEvent> = mutableEvents

    private var modelJob: Job? = null
    /**
     * CONFLATED keeps only the newest unreceived id, so while an apply is running, a later pick
     * replaces any id still waiting and intermediate picks are skipped.
     */
    private val modelRequests = Channel<String>(Channel.CONFLATED)

    init {
        viewModelScope.launch(Dispatchers.Main) {
            loadLanguages()
        }
        viewModelScope.launch(ttsDispatcher.mainDispatcher) {
            // The loop is sequential: each apply finishes before the next id is received, so
            // repository.applyModel calls never overlap, and the loop ends once the channel is
            // closed.
            for (modelId in modelRequests) {
                applyModel(modelId)
            }
        }
    }

    fun selectModel(modelId: String) {
        // Re-selecting the current id does nothing, so no apply is queued.
        if (state.value.selectedModelId == modelId) return
        mutableState.update { it.copy(selectedModelId = modelId, error = null) }
        // Example: picking A and then B within 200 ms cancels A's job during its delay, so only B
        // reaches the channel.
        modelJob?.cancel()
        // Debounce rapid selections before handing the model id to the TTS worker
        modelJob = viewModelScope.launch {
            delay(200L)
            modelRequests.trySend(modelId)
        }
    }

    private suspend fun applyModel(modelId: String) {
        mutableState.update { it.copy(isApplying = true) }
        try {
            repository.applyModel(app, modelId)
        } catch (t: Throwable) {
            mutableState.update {
                it.copy(error = t.message ?: "Set TTS model failed")
            }
            mutableEvents.tryEmit(
                UiEvent.ShowToast("套用失敗：${t.message ?: "未知錯誤"}"),
            )
        } finally {
            mutableState.update { it.copy(isApplying = false) }
        }
    }

    private suspend fun loadLanguages() {
        val supported = repository.isSupported()
        val selectedModelId = repository.selectedModelId()
        // Destructuring takes the result's first three components by position, mapping them to
        // mandarin, taiwanese and english in that order.
        val (mandarin, taiwanese, english) = repository.loadLanguageGroups()
        // This clears any earlier error and replaces the default selection with the stored one.
        mutableState.update {
            it.copy(
                mandarin = mandarin,
                taiwanese = taiwanese,
                english = english,
                selectedModelId = selectedModelId,
                supported = supported,
                error = null,
            )
        }
    }

    override fun onCleared() {
        // Closing the channel ends the apply loop's for iteration.
        modelRequests.close()
        // The view model owns its single TTS thread, so it is released here.
        (ttsDispatcher.mainDispatcher as? ExecutorCoroutineDispatcher)?.close()
        super.onCleared()
    }

    companion object Factory {
        fun create(app: Application): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val prefs = NaviSettings.getPrefs(app)
                    val tts = TtsSettings.getInstance(prefs)
                    val repo = TtsModelRepository(tts)
                    // Each create call makes a new single-thread executor, so each view model
                    // instance gets its own TTS thread.
                    val executor = Executors.newSingleThreadExecutor()
                    val ttsDispatcher = TtsDispatcherProvider(executor.asCoroutineDispatcher())
                    return TtsLanguageViewModel(
                        app = app,
                        repository = repo,
                        ttsDispatcher = ttsDispatcher,
                    ) as T
                }
            }
    }
}
