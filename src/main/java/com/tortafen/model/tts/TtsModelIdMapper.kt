/*
 * Links each known TTS model ID to a drawable resource for its image. Each constant builds its own
 * TtsModelId, which has no equals override, so lookups should compare modelIdentifier strings.
 */
package com.tortafen.model.tts

import androidx.annotation.Keep
import androidx.annotation.DrawableRes
import resources.R

@Keep
enum class TtsModelIdMapper (@JvmField val modelId: TtsModelId,@DrawableRes val drawableResId: Int) {
    CHT_01(TtsModelId("A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F"), R.drawable.tts_model_cht1),

    CHT_02(TtsModelId("B1C2D3E4-F5A6-7B8C-9D0E-1F2A3B4C5D6E"), R.drawable.tts_model_cht2),

    TAI_01(TtsModelId("C1D2E3F4-G5H6-7I8J-9K0L-1M2N3O4P5Q6R"), R.drawable.tts_model_tai1),

    ENG_01(TtsModelId("E1F2G3H4-I5J6-K7L8-M9N0-O1P2Q3R4S5T"),R.drawable.tts_model_eng1),

    AMBER_AN(TtsModelId("C7D8E9F0-1A2B-3C4D-5E6F-7G8H9I0J1K2L"),R.drawable.tts_model_amber);

    /**
     * An empty companion gives a target for extension functions called on the enum type.
     */
    companion object
}
