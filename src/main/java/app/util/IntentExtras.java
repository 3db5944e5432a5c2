package app.util;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Intent extras Utility.
 */
public abstract class IntentExtras {
    /**
     * Add an icon to an intent.
     *
     * @param intent the intent to manipulate.
     * @param icon  the icon to add.
     */
	public static void putIconExtra(Intent intent, Bitmap icon) {
		// Stored under the key "Icon", which readers must use as well. Bitmap is Parcelable, so it
		// can travel in the intent.
		intent.putExtra("Icon", icon);
	}
}
