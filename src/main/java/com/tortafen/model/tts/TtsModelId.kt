package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 *
 * Class representing a unique identifier for a TTS (Text-to-Speech) model.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property modelIdentifier The unique ID string of the TTS model.
 */
@Keep
class TtsModelId(@JvmField val modelIdentifier: String)
