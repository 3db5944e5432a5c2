package com.tortafen.model.tts;

import androidx.annotation.Keep;

/**
 * The recorded voice-control prompts. The engine looks a wave up by the constant's ordinal
 * (SND_GetRecordWave), so the order is the engine's wave order.
 */
@Keep
public enum SndRecordedWaveType {
    SR_BEEP_START,
    WHERE_TO_GO,
    WHERE_TO_GO_HAS_DEST,
    TRY_AGAIN_PLEASE,
    INTRODUCTION,
    HOME,
    OFFICE,
    READY,
    REPEAT_OR_GO,
    REPEAT_GO_OR_NEXT,
    SET_MIDDLE,
    EXPEND_DESTINATION,
    REPLACE_DESTINATION,
    ASK_EXTEND_DEST_OR_SET_MIDDLE,
    ASK_REPLACE_DESTINATION,
    LEAVE,
    NO_RESULT,
    NO_VOICE_INPUT,
    NO_VOICE_INPUT_TWICE,
    ROUTE_PLAN_FAIL,
    ALREADY_EXIST,
    NO_NEXT_ENTRY,
    NO_HOME,
    NO_OFFICE,
    NO_SEARCH_ADDRESS
}
