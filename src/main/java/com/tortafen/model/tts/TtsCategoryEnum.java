/*
 * Lists three TTS voice categories, each tied to a TtsCategoryId built from a fixed identifier
 * string, and exposes them as a Kotlin EnumEntries list.
 */
package com.tortafen.model.tts;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum TtsCategoryEnum {
	MANDARIN(new TtsCategoryId("E52997A5-B709-4244-A9C1-4968E979E3B0")),
	TAIWANESE_HOKKIEN(new TtsCategoryId("00255A5E-0BDF-46B8-8CC7-01672DC6C368")),
	ENGLISH(new TtsCategoryId("82B83FCF-F6FA-4BA3-AEE6-4232A3F585ED"));

	private final TtsCategoryId categoryId;

	public final TtsCategoryId getCategoryId() {
		return this.categoryId;
	}

	TtsCategoryEnum(TtsCategoryId categoryId) {
		this.categoryId = categoryId;
	}

    public static EnumEntries<TtsCategoryEnum> getEntries() {
		return entries;
    }

    /**
     * Built from values() once at class load; the constants are created before this static field,
     * so the list holds all three.
     */
    private static final EnumEntries<TtsCategoryEnum> entries = EnumEntriesKt.enumEntries(values());
}
