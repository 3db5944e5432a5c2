/*
 * Maps voice settings to names for display. Numeric voice ids resolve to fixed labels, and id 104
 * resolves to a string resource only when ad support is both supported and enabled. Model ids are
 * looked up in the TTS categories from CitusApi and formatted with a string chosen per category.
 */
package com.tortafen.model;

import android.content.Context;

import app.ads.AdSupportChecker;
import app.res2.ResourceIds2;

import com.tortafen.model.tts.TtsModelCategory;
import com.tortafen.model.tts.TtsVoiceModel;
import com.tortafen.navi.jni.CitusApi;

import java.util.List;

public abstract class TtsVoiceHelper {
    /**
     * Returns the first non-null model whose id equals modelId, or null when the category or its
     * model list is null; modelId must be non-null.
     */
    private static TtsVoiceModel findModel(TtsModelCategory cat, String modelId) {
        if (cat == null || cat.models == null) return null;
        for (TtsVoiceModel v : cat.models) {
            if (v != null && modelId.equals(v.id)) return v;
        }
        return null;
    }

    public static String getVoiceName(Context context, boolean isZh, int voiceId, int talkTo) {
        if (isZh) {
            return getVoiceNameZh(context, voiceId, talkTo);
        }
        return getDefaultVoiceName(context, voiceId, talkTo);

    }

    /**
     * For voice id 4, a talkTo of 1 picks one partner label and any other value picks the other;
     * unknown ids, and 104 when the ad checks fail, fall back to the 國語 - 美莉 label.
     */
    public static String getVoiceNameZh(Context context, int voiceId, int talkTo) {

        if (voiceId == 4) {
            return talkTo == 1 ? "國語 - 霹靂遊俠夥計+李麥克" : "國語 - 霹靂遊俠夥計+美莉";
        } else if (voiceId == 3) {
            return "English - Emily";
        } else if (voiceId == 1) {
            return "台語 - 淑惠";
        } else if (AdSupportChecker.getInstance().isSupported(context) && voiceId == 104 && AdSupportChecker.isEnabled(context)) {
            return context.getString(ResourceIds2.customVoiceName);
        } else {
            return "國語 - 美莉";
        }
    }

    /**
     * Uses the same mapping as getVoiceNameZh, except that voice id 4 gives one fixed label
     * whatever talkTo is.
     */
    public static String getDefaultVoiceName(Context context, int voiceId, int talkTo) {
        if (voiceId == 4) {
            return "國語 - 霹靂遊俠";
        } else if (voiceId == 3) {
            return "English - Emily";
        } else if (voiceId == 1) {
            return "台語 - 淑惠";
        } else if (AdSupportChecker.getInstance().isSupported(context) && voiceId == 104 && AdSupportChecker.isEnabled(context)) {
            return context.getString(ResourceIds2.customVoiceName);
        } else {
            return "國語 - 美莉";
        }
    }

    public static String getVoiceDisplayName(Context context, String modelId) {
        List<TtsModelCategory> categories = CitusApi.getTtsModelCategory();
        // A null category list or a null model id gives null.
        if (categories == null || modelId == null) return null;

        for (TtsModelCategory category : categories) {
            category.id.equals(4);
            String format = "";

            // Each of the three known category ids picks its own format resource, while any other
            // id leaves the format empty, so a match in such a category yields text without the
            // display name.
            if ("E52997A5-B709-4244-A9C1-4968E979E3B0".equals(category.id)) {
                format = context.getString(ResourceIds2.ttsFormatE52997A5);
            } else if ("00255A5E-0BDF-46B8-8CC7-01672DC6C368".equals(category.id)) {
                format = context.getString(ResourceIds2.ttsFormat00255A5E);
            } else if ("82B83FCF-F6FA-4BA3-AEE6-4232A3F585ED".equals(category.id)) {
                format = context.getString(ResourceIds2.ttsFormat82B83FCF);
            }

            // Categories are searched in order, and the first one that holds the model decides
            // both the format and the result.
            TtsVoiceModel model = findModel(category, modelId);
            if (model != null)
                return String.format(format, model.displayName);
        }
        return null;
    }
}
