/*
 * Turns a voice-recognition status code into a VoiceHint that carries a title, a detail text, text
 * to speak and a recorded wave type. The vrEnabled flag in VoiceDataManager decides which output
 * gets filled. When the flag is true, the wave type is kept and the spoken text stays empty. When
 * it is false, the wave type becomes null and the text is spoken instead. Every wave type goes
 * through filterWaveType, so the flag is checked in one place.
 */
package app.config

import android.content.Context
import app.res2.ResourceIds2
import app.voice.VoiceHint
import com.tortafen.model.tts.SndRecordedWaveType

/** 語音辨識狀態提示訊息組合，含提示字串與錄音波檔類型選擇。 */
object VrHintMessages {

    private const val STATUS_TAG: String = "VrHintStatus"

    /**
     * 建立語音辨識提示。[code] 為 0–11 或 21；[twice] 用於 1、2；[address] 用於 3；
     * code 為 21 時沿用 [name] 與 [address]。
     */
    fun buildStatus(
        context: Context,
        code: Int,
        twice: Boolean = false,
        name: String = "",
        address: String = ""
    ): VoiceHint {
        // 預先建立語音波檔清單
        VoiceDataManager.getWaveLister(context)
        // The caller's name reaches the result only for code 21. The caller's address is shown
        // only for code 21, and code 3 uses it as a format argument.
        var displayName = name
        var displayAddress = address
        var ttsMessage = ""
        var voiceType: SndRecordedWaveType? = null

        // Code 21 shows the caller's name and address unchanged. It speaks the route-plan-fail
        // title only when vrEnabled is false.
        if (code == 21) {
            ttsMessage = emptyIfMuted(context.getString(ResourceIds2.vrRoutePlanFailTitle))
            voiceType = filterWaveType(SndRecordedWaveType.ROUTE_PLAN_FAIL)
        } else {
            // Every other code clears the caller's name first. As a result, an unknown code ends
            // with an empty title, detail and speech and a null wave type.
            displayName = ""
            when (code) {
                // Code 0 means no result. The detail message is what gets spoken when vrEnabled is
                // false.
                0 -> {
                    displayName = context.getString(ResourceIds2.vrNoResultTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoResultMessage)
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = displayAddress
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_RESULT)
                }

                // Chooses the twice variant when twice is true. For example, twice=true gives the
                // twice message and the NO_VOICE_INPUT_TWICE wave. Code 2 below builds the same
                // hint as code 1.
                1 -> {
                    displayName = context.getString(ResourceIds2.vrNoVoiceInputTitle)
                    if (twice) {
                        displayAddress = context.getString(ResourceIds2.vrNoVoiceInputTwiceMessage)
                        if (!VoiceDataManager.vrEnabled) {
                            ttsMessage = displayAddress
                        }
                        voiceType = filterWaveType(SndRecordedWaveType.NO_VOICE_INPUT_TWICE)
                    } else {
                        displayAddress = context.getString(ResourceIds2.vrNoVoiceInputMessage)
                        if (!VoiceDataManager.vrEnabled) {
                            ttsMessage = displayAddress
                        }
                        voiceType = filterWaveType(SndRecordedWaveType.NO_VOICE_INPUT)
                    }
                }

                2 -> {
                    displayName = context.getString(ResourceIds2.vrNoVoiceInputTitle)
                    if (twice) {
                        displayAddress = context.getString(ResourceIds2.vrNoVoiceInputTwiceMessage)
                        if (!VoiceDataManager.vrEnabled) {
                            ttsMessage = displayAddress
                        }
                        voiceType = filterWaveType(SndRecordedWaveType.NO_VOICE_INPUT_TWICE)
                    } else {
                        displayAddress = context.getString(ResourceIds2.vrNoVoiceInputMessage)
                        if (!VoiceDataManager.vrEnabled) {
                            ttsMessage = displayAddress
                        }
                        voiceType = filterWaveType(SndRecordedWaveType.NO_VOICE_INPUT)
                    }
                }

                // Code 3 formats the caller's address into the no-result message and reuses the
                // NO_RESULT wave.
                3 -> {
                    displayName = context.getString(ResourceIds2.vrAddressNoResultTitle)
                    displayAddress = context.getString(ResourceIds2.vrAddressNoResultMessage, displayAddress)
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = displayAddress
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_RESULT)
                }

                // Codes 4, 6, 8, 9 and 11 speak their title string. Codes 0 to 3, 5, 7 and 10
                // speak their message string.
                4 -> {
                    displayName = context.getString(ResourceIds2.vrRoutePlanFailTitle)
                    displayAddress = context.getString(ResourceIds2.vrRoutePlanFailMessage)
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = context.getString(ResourceIds2.vrRoutePlanFailTitle)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.ROUTE_PLAN_FAIL)
                }

                5 -> {
                    displayName = context.getString(ResourceIds2.vrAlreadyExistTitle)
                    displayAddress = context.getString(ResourceIds2.vrAlreadyExistMessage)
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = context.getString(ResourceIds2.vrAlreadyExistMessage)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.ALREADY_EXIST)
                }

                6 -> {
                    displayName = context.getString(ResourceIds2.vrNoNextEntryTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoNextEntryMessage)
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = context.getString(ResourceIds2.vrNoNextEntryTitle)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_NEXT_ENTRY)
                }

                // Codes 7 and 10 pass null to filterWaveType, so their wave type is null whatever
                // vrEnabled is.
                7 -> {
                    displayName = context.getString(ResourceIds2.vrNoticeTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoticeMessage)
                    ttsMessage = ""
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage = displayAddress
                    }
                    voiceType = filterWaveType(null)
                }

                8 -> {
                    displayName = context.getString(ResourceIds2.vrNoHomeTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoHomeMessage)
                    ttsMessage = ""
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage =
                            context.getString(ResourceIds2.vrNoHomeTitle)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_HOME)
                }

                9 -> {
                    displayName = context.getString(ResourceIds2.vrNoSearchAddressTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoSearchAddressMessage)
                    ttsMessage = ""
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage =
                            context.getString(ResourceIds2.vrNoSearchAddressTitle)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_SEARCH_ADDRESS)
                }

                10 -> {
                    displayName = context.getString(ResourceIds2.vrPromptTitle)
                    displayAddress = context.getString(ResourceIds2.vrPromptMessage)
                    ttsMessage = ""
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage =
                            context.getString(ResourceIds2.vrPromptMessage)
                    }
                    voiceType = filterWaveType(null)
                }

                11 -> {
                    displayName = context.getString(ResourceIds2.vrNoOfficeTitle)
                    displayAddress = context.getString(ResourceIds2.vrNoOfficeMessage)
                    ttsMessage = ""
                    if (!VoiceDataManager.vrEnabled) {
                        ttsMessage =
                            context.getString(ResourceIds2.vrNoOfficeTitle)
                    }
                    voiceType = filterWaveType(SndRecordedWaveType.NO_OFFICE)
                }

                else -> {
                    ttsMessage = ""
                    displayAddress = ""
                }
            }
        }

        // VoiceHint receives the title first, followed by the detail, the speech text and the wave
        // type.
        val message = displayName
        return VoiceHint(message, displayAddress, ttsMessage, voiceType)
    }

    /**
     * Returns null when vrEnabled is false, so no recorded wave plays and the hint depends on its
     * speech text.
     */
    private fun filterWaveType(type: SndRecordedWaveType?): SndRecordedWaveType? {
        return if (!VoiceDataManager.vrEnabled) null else type
    }

    /**
     * Works the opposite way to filterWaveType and keeps the text only when vrEnabled is false.
     * For example, code 21 with vrEnabled true speaks nothing.
     */
    private fun emptyIfMuted(text: String): String {
        return if (VoiceDataManager.vrEnabled) "" else text
    }
}
