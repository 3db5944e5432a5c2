package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 * Class representing the display name for a TTS category.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property displayName The human-readable name of the category
 *
 */
@Keep
class TtsCategoryDisplayName(val displayName: String)
