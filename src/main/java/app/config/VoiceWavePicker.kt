/*
 * Picks one recorded wave name at random from the caller's candidates and checks it against the
 * native WAV engine, which is opened on the current wave file. selectWave gets the file path from
 * getWaveFolderPath and passes the candidates on to pickWave.
 */
package app.config

import android.content.Context
import app.ads.AdSupportChecker
import app.settings.NaviSettings
import com.tortafen.jni.WavNtvEngine
import java.io.File
import java.util.Random

object VoiceWavePicker {
    /** 從候選波檔中隨機挑選一個交給 WAV 引擎，直到取得結果或嘗試 10 次；傳回最後選中的檔名。 */
    private fun pickWave(context: Context, path: String, vararg files: String): String {
        val waveFile = File(path)
        val handle = WavNtvEngine.NewWAVEngine(waveFile.getAbsolutePath())
        var chosen: String? = null
        var pcmBytes: ShortArray? = null
        var attempts = 0
        // Each attempt draws a candidate and asks for its data using the part of the name before
        // the first dot. For example, "turn.wav" is looked up as "turn". A null result retries,
        // for at most 10 attempts.
        do {
            if (handle != 0L) {
                if (waveFile.exists()) {
                    chosen =
                        files[Random().nextInt(files.size)]
                    val baseName = chosen.split(".")[0]
                    pcmBytes = WavNtvEngine.GetWAVResult1(handle, baseName.toCharArray())
                }
            }
            attempts++
        } while (pcmBytes == null && attempts < 10)
        // Releases the engine handle before returning, and returns the last candidate drawn even
        // when no attempt produced data.
        WavNtvEngine.DestroyWAVEngine(
            handle
        )
        // Returns an empty string when no candidate was drawn, which happens when the handle is 0
        // or the file does not exist.
        if (chosen == null) {
            return ""
        }
        return chosen
    }

    /** 依目前語音波檔路徑，從指定的波檔中挑選一個。 */
    fun selectWave(context: Context, vararg wavePaths: String): String {
        return pickWave(context, getWaveFolderPath(context), *wavePaths)
    }

    /** 依語音語言與語調設定，取得要使用的語音波檔路徑。 */
    fun getWaveFolderPath(context: Context?): String {
        val langType = NaviSettings.VoiceLanguage.getVoiceLangType(context)
        val ttsTonicType = NaviSettings.TtsTonicType.getTtsTonicType(context)
        // Uses the ad path only when the ad checker is available, the language type is 104 and the
        // tonic type is 0. Every other combination uses the default wave file path.
        return if (AdSupportChecker.getInstance()
                .isAvailable(context) && langType == 104 && ttsTonicType == 0
        ) {
            AdSupportChecker.getInstance().getAdPath(context)!!
        } else {
            WaveFilePaths.getWaveFilePath(context)
        }
    }
}
