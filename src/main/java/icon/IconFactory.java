package icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.search.IconCache;
import app.util.CategoryFilter;

/**
 * Kind buttons' icons: the engine's icon for a kind code, or the default category icon when the
 * engine has none.
 */
public class IconFactory {

    public static BitmapDrawable createIcon(Context context, int kindCode) {
        Bitmap icon = IconCache.iconOrFallback(kindCode, 0);
        if (icon == null) {
            return CategoryFilter.createDefaultIcon(context);
        }
        return new BitmapDrawable(context.getResources(), icon);
    }
}
