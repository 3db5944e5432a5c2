/*
 * Plays one voice prompt at a time through a VoiceEngine: synthesized speech from a text sentence,
 * then an optional prerecorded wave. init must run first; until then, or after release,
 * playSentence only stores the request and returns. playSentence saves the prompt type and
 * sentence in shared fields. The inner handler reads those fields when the engine reports playback
 * done and passes them to the registered callback.
 */
package app.voice3

import android.content.Context
import android.os.Handler
import android.os.Message
import app.config.VoiceDataManager
import app.config.WaveFilePaths
import app.voice3.VoiceHintManager.VoiceHintType
import audio.VoiceEngine
import com.tortafen.model.tts.SndRecordedWaveType
import com.tortafen.navi.jni.EngineApi
import java.nio.ByteBuffer
import java.nio.ByteOrder

class TtsPlayer {

    private val tag = "VrTtsPlayer"

    private var engine: VoiceEngine? = null
    private var callback: PlayerCallback? = null

    private var waveType: SndRecordedWaveType? = null

    /**
     * Always returns 0. The no-argument Handler created here binds to the calling thread's Looper,
     * so init must run on a thread that has one.
     */
    fun init(context: Context) :Int {
        val handler = TtsHandler()
        val engine = VoiceEngine(context, handler)
        this.engine = engine
        engine.start()

        voiceDir = WaveFilePaths.getWaveFilePath(context)

        return 0
    }

    /**
     * Reads each pair of bytes as one 16-bit sample, low byte first: bytes 0x34, 0x12 give 0x1234.
     * An odd trailing byte is dropped, because the short view holds size / 2 elements.
     */
    fun toShortArray(byteArray: ByteArray): ShortArray {
        val byteBuffer = ByteBuffer.wrap(byteArray)
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN)

        val shortBuffer = byteBuffer.asShortBuffer()
        val shortArray = ShortArray(shortBuffer.limit())
        shortBuffer[shortArray]

        return shortArray
    }

    @get:Synchronized
    var type: VoiceHintType? = null
        private set

    private var voiceDir = ""
    /**
     * Passes the enum ordinal to the native call, so the wave fetched depends on the declaration
     * order of SndRecordedWaveType.
     */
    fun getRecordedWave(waveType: SndRecordedWaveType?): ShortArray? {
        if (waveType == null) return null

        return EngineApi.SND_GetRecordWave(waveType.ordinal)
    }

    @get:Synchronized
    @set:Synchronized
    var sentence: String = ""

    fun speak(type: VoiceHintType, sentence: String, waveType: SndRecordedWaveType?) {
        playSentence(type, sentence, waveType, false, false)
    }

    fun speakWithStop(type: VoiceHintType, sentence: String, waveType: SndRecordedWaveType?, vrFlag: Boolean) {
        playSentence(type, sentence, waveType, vrFlag, true)
    }

    /**
     * The text is synthesized and written first, the recorded wave after it. stop is passed only
     * to the final flush.
     */
    fun playSentence(type: VoiceHintType, sentence: String, waveType: SndRecordedWaveType?, vrFlag: Boolean, stop: Boolean) {
        // These are stored before the engine check, so the completion handler reports the latest
        // request.
        this.type = type
        this.waveType = waveType

        this.sentence = sentence
        val engine = this.engine ?: return

        // With vrFlag set and VR enabled, the text is replaced by an empty one, so only the
        // recorded wave is queued.
        val text = if (vrFlag && VoiceDataManager.vrEnabled) "" else sentence
        engine.clear()
        if (text.isNotBlank()) {
            // Digits are converted before synthesis. A null or empty result adds no speech.
            val byteArray = EngineApi.SND_GetTTSByteArray(VoiceDataManager.toChineseDigits(text))
            if (byteArray != null && byteArray.isNotEmpty()) {
                val linearPcm = this.toShortArray(byteArray)

                engine.write(linearPcm, true)
            }
        }

        val pcm = getRecordedWave(this.waveType)
        if (pcm != null) {
            engine.write(pcm, false)
        } else {
            "Invalid SndRecordedWaveType: $pcm"
        }

        engine.flush(stop)
    }

    fun release() {
        engine?.release()
        engine = null
    }

    fun setCallback(iPlayerCallback: PlayerCallback) {
        callback = iPlayerCallback
    }

    /**
     * Does nothing once release has cleared the engine.
     */
    fun stopPlayback() {
        val engine = this.engine
        if (engine != null) {
            engine.seekTo(0)
            this.engine?.clear()
        }
    }

    interface PlayerCallback {
        fun onPlaybackDone(playInfo: VoiceHintType, sentence: String?)
    }

    inner class TtsHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2, 18 -> {
                    // 播放完成回應
                    if (msg.arg1 == 1) {
                        // 確定播放完成
                        val type = type ?: return
                        val listener = callback

                        listener?.onPlaybackDone(type, sentence)
                    }
                }
            }
        }
    }

    companion object
}
