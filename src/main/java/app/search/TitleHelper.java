/*
 * Treats an activity's title as a growing label. appendTitle adds text to it, but when the current
 * title still equals the default resource string and refresh is false, the default is replaced
 * instead of extended. The default is the location title in address mode and the category title
 * otherwise. trimTitleSuffix removes the last character, and setDefaultTitle restores the default.
 */
package app.search;

import com.tortafen.ui.BaseActivity;

import app.res2.ResourceIds2;

public abstract class TitleHelper {
	public static void appendTitle(BaseActivity activity, CharSequence msg, boolean addressMode, boolean refresh) {
        String value = titleForAppend(activity, addressMode, refresh);
		activity.setTitle(value + msg);
	}

	public static void trimTitleSuffix (BaseActivity activity) {
		String title = getTitle(activity);
		if (title == null || title.isEmpty())
			return;
		// Drops exactly one trailing character, so "Food>" becomes "Food".
		String newTitle = title.substring(0, title.length() - 1);
		activity.setTitle(newTitle);
	}

	public static void clearTitle (BaseActivity activity) {
		activity.setTitle("");
	}

	private static String defaultTitle(BaseActivity activity, boolean addressMode) {
        int resId = 0;
        if (addressMode)
            resId = ResourceIds2.search_location_title;
        else
            resId = ResourceIds2.select_category;
        return activity.getString(resId);
	}

	public static String getTitle(BaseActivity activity) {
		// String.valueOf turns a null title into "null", so callers always get a non-null string.
		return String.valueOf(activity.getTitle());
	}

	private static String titleForAppend(BaseActivity activity, boolean addressMode, boolean refresh) {
        String title = getTitle(activity);
		if (title.equals(defaultTitle(activity, addressMode)) && !refresh)
            title = "";
        return title;
	}

	public static boolean isDefaultTitle (BaseActivity activity, boolean addressMode) {
        String title = getTitle(activity);
        String defaultTitle = defaultTitle(activity, addressMode);
        boolean isDefault = false;
		try {
            isDefault = title.equals(defaultTitle);
		} catch (NullPointerException nex) {
			nex.printStackTrace();
			isDefault = false;
		}

        return isDefault;
	}

	public static void setTitle (BaseActivity activity, String title) {
		activity.setTitle(title);
	}

	public static void setDefaultTitle(BaseActivity activity, boolean addressMode) {
		activity.setTitle(defaultTitle(activity, addressMode));
	}
}
