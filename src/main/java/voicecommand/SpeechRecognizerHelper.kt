package voicecommand

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * The built-in recognizer of the voice screen: Android's SpeechRecognizer in Taiwanese Mandarin,
 * reporting the best candidate of each listen to the listener. Use it from the main thread.
 */
class SpeechRecognizerHelper(private val context: Context) {

    interface Listener {
        fun onReadyForSpeech()
        fun onResult(response: String)
        fun onPartialResult(response: String)
        fun onNoResult()
        fun onCancel()
        fun onError(errorCode: Int)
        fun onRmsChanged(rmsdB: Float)
    }

    var listener: Listener? = null
    private var recognizer: SpeechRecognizer? = null

    fun start() {
        val speechRecognizer = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(recognitionListener)
            recognizer = it
        }
        speechRecognizer.startListening(createIntent())
    }

    fun stop() {
        recognizer?.cancel()
    }

    fun destroy() {
        recognizer?.destroy()
        recognizer = null
    }

    private val recognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {
            listener?.onReadyForSpeech()
        }

        override fun onBeginningOfSpeech() {}

        override fun onRmsChanged(rmsdB: Float) {
            listener?.onRmsChanged(rmsdB)
        }

        override fun onBufferReceived(buffer: ByteArray?) {}

        override fun onEndOfSpeech() {}

        /** Nothing heard or nothing matched counts as no result; other errors end the listen. */
        override fun onError(error: Int) {
            listener?.onError(error)
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                listener?.onNoResult()
            } else {
                listener?.onCancel()
            }
        }

        override fun onResults(results: Bundle?) {
            val best = firstCandidate(results)
            if (best.isEmpty()) listener?.onNoResult() else listener?.onResult(best)
        }

        override fun onPartialResults(partialResults: Bundle?) {
            listener?.onPartialResult(firstCandidate(partialResults))
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    private fun firstCandidate(results: Bundle?): String {
        return results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""
    }

    companion object {
        @JvmStatic
        fun createIntent(): Intent {
            return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW")
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            }
        }
    }
}
