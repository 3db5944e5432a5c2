package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 * Class representing a category of TTS (Text-to-Speech) voice models.
 * Each category has an ID, display name, and a list of voice models.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property category The display name of the TTS category
 * @property id The unique identifier for the TTS category
 * @property models List of [TtsVoiceModel] that belong to this category
 *
 */
@Keep
class TtsModelCategory @JvmOverloads constructor(
    val category:String = "",
    @JvmField val id:String = "",
    @JvmField val models:List<TtsVoiceModel> = emptyList())
