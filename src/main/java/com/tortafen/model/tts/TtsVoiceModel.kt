package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 * Class representing a TTS (Text-to-Speech) voice model.
 * Contains information like ID, display name, and privilege flag.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property id The unique identifier for the TTS voice model
 * @property displayName The display name of the TTS voice model
 * @property privilege The privilege flag of the TTS voice model
 *
 */
@Keep
class TtsVoiceModel @Keep constructor(@JvmField val id:String, @JvmField val displayName:String, val privilege:Boolean)
