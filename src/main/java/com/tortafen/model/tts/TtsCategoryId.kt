package com.tortafen.model.tts

import androidx.annotation.Keep

/**
 * Class representing a unique identifier for a TTS category.
 *
 * Annotated with [Keep] to ensure its members are not removed or modified by R8/ProGuard.
 *
 * @property categoryIdentifier  The unique ID string of the category
 *
 */
@Keep
class TtsCategoryId(val categoryIdentifier:String?)
{
    /**
     * Compares by exact runtime class, so a subclass never equals this, and two null identifiers
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val that = other as TtsCategoryId

        return if (categoryIdentifier != null) categoryIdentifier == that.categoryIdentifier else that.categoryIdentifier == null
    }

    override fun hashCode(): Int {
        // A null identifier hashes to 0, matching equals, which treats nulls as equal.
        return categoryIdentifier?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "TtsCategoryId{" +
                "categoryIdentifier='" + categoryIdentifier + '\'' +
                '}'
    }
}
