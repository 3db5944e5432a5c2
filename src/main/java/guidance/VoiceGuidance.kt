package guidance

import android.content.Context
import com.tortafen.navi.jni.EngineApi

/**
 * The voice settings' guidance volume: hands the stored slider value to the engine's speech, which
 * uses it for the prompts that follow.
 */
object VoiceGuidance {

    @JvmStatic
    fun applyGuideVolume(context: Context, volume: Int) {
        EngineApi.Setting.SND_TTS_SetVolumn(volume)
    }

    /** Called when a voice settings screen closes; nothing is held between calls. */
    @JvmStatic
    fun release() {
    }
}
