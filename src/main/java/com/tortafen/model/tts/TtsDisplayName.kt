package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 * Class representing the display name for a TTS model.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property displayName The human-readable name of the TTS model
 *
 */
@Keep
class TtsDisplayName(val displayName: String?) {
    /**
     * Equal only for the same exact class with matching displayName. Two null names count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as TtsDisplayName

        return if (displayName != null) displayName == that.displayName else that.displayName == null
    }

    override fun hashCode(): Int {
        // Null hashes to 0 so hashCode stays consistent with equals.
        return displayName?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "TtsDisplayName{" +
                "displayName='" + displayName + '\'' +
                '}'
    }
}
