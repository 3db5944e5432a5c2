/*
 * Maps each spoken prompt to a text, a recorded wave and a VoiceHintType, and plays them on one
 * TtsPlayer. Every speak method stops current playback, then installs the listener, then starts
 * the new prompt, so a completion report goes to the listener of the newest prompt, with its type.
 * The player is initialised in the constructor. After stop releases it, later speak calls only
 * record their request. stopSilently swaps in a no-op callback so that completion reports go
 * nowhere.
 */
package app.voice3

import android.content.Context
import app.config.VoiceDataManager
import app.config.VoiceWaveFileLister
import app.config.VoiceWavePicker
import app.res2.ResourceIds2
import app.voice.VoiceHint
import com.tortafen.model.tts.SndRecordedWaveType
import com.tortafen.navi.jni.EngineApi

class VoiceHintManager(context: Context) {

    private val tag = "VoiceWaveHelper"

    /**
     * Shared by all prompts, so starting one prompt cuts off the one before it.
     */
    private var player = TtsPlayer()

    init {
        player.init(context)
    }

    /**
     * The value passed to speak is returned unchanged as playInfo in onPlaybackDone.
     */
    enum class VoiceHintType {
        WHERE_TO_GO,
        NAVI_HOME,
        NAVI_OFFICE,
        CLOSE,
        REPEAT_WHERE_TO_GO,
        REPEAT_WHERE_TO_GO_LAST,
        HINT,
        READY_TO_GO,
        SORRY,
        INSERT_OR_REPLACE_DEST,
        REPLACE_GOAL,
        EXTEND,
        INSERT,
        REPLACE,
        INTRO,
        COMMON,
        HOME,
        PARKING
    }

    /**
     * An empty text is blank, so the player skips synthesis and only the LEAVE recording plays.
     * The other prompts with empty text work the same way.
     */
    fun speakClose(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.CLOSE, "", SndRecordedWaveType.LEAVE)
    }

    fun speakExtend(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.EXTEND, "", SndRecordedWaveType.EXPEND_DESTINATION)
    }

    /**
     * The reported type is CLOSE. An exception from the VoiceHint getters or from speak is caught
     * here, which leaves playback stopped.
     */
    fun speakResult(voiceHintResult: VoiceHint, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        try {
            player.setCallback(listener)
            player.speak(VoiceHintType.CLOSE, voiceHintResult.getText(), voiceHintResult.getWaveType())
        } catch (e: Exception) {
            e.toString()
        }

    }

    fun speakInsert(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.INSERT, "", SndRecordedWaveType.SET_MIDDLE)
    }

    fun speakInsertOrReplace(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.INSERT_OR_REPLACE_DEST, "", SndRecordedWaveType.ASK_EXTEND_DEST_OR_SET_MIDDLE)
    }

    fun speakIntro(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.INTRO, "", SndRecordedWaveType.INTRODUCTION)
    }

    /**
     * The resource string is synthesized first, then the HOME recording plays.
     */
    fun speakHome(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        val hint = context.getString(ResourceIds2.hintNaviHome)
        player.setCallback(listener)
        player.speak(VoiceHintType.NAVI_HOME, hint, SndRecordedWaveType.HOME)
    }

    fun speakOffice(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        val hint = context.getString(ResourceIds2.hintNaviOffice)
        player.setCallback(listener)
        player.speak(VoiceHintType.NAVI_OFFICE, hint, SndRecordedWaveType.OFFICE)
    }

    /**
     * vrFlag is false, so the text is spoken even when VR is enabled. The true stop flag reaches
     * the engine's flush.
     */
    fun speakReadyToGo(context: Context, text: String, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        val config = getConfig(context)
        val waveTypeList = config.getWaveList07()
        VoiceWavePicker.selectWave(context, *waveTypeList.filterNotNull().toTypedArray())

        player.setCallback(listener)
        player.speakWithStop(VoiceHintType.READY_TO_GO, text, SndRecordedWaveType.READY, false)
    }

    fun speakRepeatWhereToGo(context: Context, text: String, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speakWithStop(VoiceHintType.REPEAT_WHERE_TO_GO, text, SndRecordedWaveType.REPEAT_OR_GO, false)
    }

    fun speakRepeatWhereToGoLast(context: Context, text: String, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speakWithStop(VoiceHintType.REPEAT_WHERE_TO_GO_LAST, text, SndRecordedWaveType.REPEAT_GO_OR_NEXT, false)
    }

    fun speakReplace(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.REPLACE, "", SndRecordedWaveType.REPLACE_DESTINATION)
    }

    fun speakReplaceGoal(context: Context, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        player.setCallback(listener)
        player.speak(VoiceHintType.REPLACE_GOAL, "", SndRecordedWaveType.ASK_REPLACE_DESTINATION)
    }

    /**
     * With a null wave type, only the synthesized result text plays.
     */
    fun speakCommon(
        result: String,
        listener: TtsPlayer.PlayerCallback
    ) {
        player.stopPlayback()

        player.setCallback(listener)
        player.playSentence(VoiceHintType.COMMON, result, null, false, false)
    }

    /**
     * Example: on engine version 1, the text is empty, the wave is SR_BEEP_START and flush gets
     * stop=true. On other versions, with isPoiHintOnRoad true and not listening, the text is the
     * where-to-go string and the wave depends on RG_IsAble. vrFlag is true, so with VR enabled the
     * text is dropped.
     */
    fun speakWhereToGo(context: Context, isPoiHintOnRoad: Boolean, listener: TtsPlayer.PlayerCallback) {
        player.stopPlayback()

        val isVersion1 = VoiceDataManager.getEngineVersion(context) == 1
        val hintText = getHintText(context, isVersion1, isPoiHintOnRoad)
        val rgLive = EngineApi.RG_IsAble()

        player.setCallback(listener)
        player.playSentence(
            VoiceHintType.WHERE_TO_GO,
            hintText,
            selectWaveType(context, isVersion1, isPoiHintOnRoad, rgLive),
            true,
            isVersion1
        )
    }

    /**
     * Only the constructor calls init, so after this the manager cannot play again.
     */
    fun stop() {
        player.release()
    }

    /**
     * The callback is swapped before stopping, so the previous listener gets no further reports.
     */
    fun stopSilently() {
        player.setCallback(NoOpPlayerCallback())
        player.stopPlayback()
    }

    /**
     * On version 1 the result is always SR_BEEP_START. Otherwise, routeReplean true while not
     * listening picks a where-to-go wave. Any other case picks TRY_AGAIN_PLEASE.
     */
    private fun selectWaveType(context: Context, isVersionOne: Boolean, routeReplean: Boolean, rgLive: Boolean): SndRecordedWaveType {
        var sndRecordedWaveType = SndRecordedWaveType.SR_BEEP_START
        if (!isVersionOne) {
            sndRecordedWaveType =
                if (routeReplean && !VoiceDataManager.getListening()) {
                    whereToGoWaveType(rgLive)
                } else {
                    // This side effect clears the listening flag, so a later call with
                    // routeReplean true can reach the where-to-go branch.
                    VoiceDataManager.setListening(false)
                    SndRecordedWaveType.TRY_AGAIN_PLEASE
                }
        }

        return sndRecordedWaveType
    }

    private fun whereToGoWaveType(rgLive: Boolean): SndRecordedWaveType {
        return if (rgLive) SndRecordedWaveType.WHERE_TO_GO_HAS_DEST else SndRecordedWaveType.WHERE_TO_GO
    }

    private fun getConfig(context: Context): VoiceWaveFileLister {
        return VoiceDataManager.getWaveLister(context)
    }

    private fun getHintText(context: Context, isVersionOne: Boolean, routeReplean: Boolean): String {
        // Version 1 gets empty text. Otherwise routeReplean false picks the try-again string and
        // true picks the where-to-go string. VoiceDataManager.getListening() is not consulted here.
        return if (isVersionOne) "" else if (!routeReplean) context.getString(ResourceIds2.hintTryAgain) else context.getString(ResourceIds2.hintWhereToGo)
    }

    class NoOpPlayerCallback : TtsPlayer.PlayerCallback {
        override fun onPlaybackDone(playInfo: VoiceHintType, sentence: String?) {
            // no op
        }
    }
}
