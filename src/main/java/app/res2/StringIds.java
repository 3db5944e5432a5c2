package app.res2;

import com.tortafen.naviking3d.R;

public abstract class StringIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        dialog_positive = R.string.dialog_positive,
        map_update_failed_message = R.string.map_update_failed_message,
        privacy_policy_title = R.string.privacy_policy_title,
        progress_message = R.string.progress_message,
        progress_title = R.string.progress_title,
        startup_failed_toast = R.string.startup_failed_toast,
        terms_of_service_title = R.string.terms_of_service_title,
        ttsEnglish = R.string.ttsEnglish,
        ttsEnglishNote = R.string.ttsEnglishNote,
        ttsLanguageTitle = R.string.ttsLanguageTitle,
        ttsMandarin = R.string.ttsMandarin,
        ttsTaiwanese = R.string.ttsTaiwanese,
        ttsTaiwaneseNote = R.string.ttsTaiwaneseNote;
}
