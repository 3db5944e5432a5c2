package app.util

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Hands the TTS settings the dispatcher their model work runs on (TtsScope's own thread).
 */
class TtsDispatcherProvider(val mainDispatcher: CoroutineDispatcher)
