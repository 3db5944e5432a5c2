/*
 * Removes one fixed key from a category map when the map version is not current, and tests a name
 * against that same key. Also builds a default icon drawable from a drawable resource.
 */
package app.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.res2.DrawableRes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CategoryFilter {

    /**
     * Mutates and returns the same map it was given. Only the first matching entry is removed, and
     * the loop breaks right after the remove, so the iterator is never advanced over the changed
     * map.
     */
    public static LinkedHashMap removeHotelCategory(
            Context context, LinkedHashMap categoriesMap) {

        if (!MapVersion.isVersionCurrent(context)) {
            Iterator iterator = categoriesMap.entrySet().iterator();
            while (true) {

                if (!iterator.hasNext()) {
                    break;
                }

                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals("\u4f4f\u5bbf\u512a\u60e0")) {
                    categoriesMap.remove(entry.getKey());
                    break;
                }
            }
        }
        return categoriesMap;
    }

    public static BitmapDrawable createDefaultIcon(Context context) {
        return new BitmapDrawable(
                BitmapFactory.decodeResource(context.getResources(), DrawableRes.defaultIcon));
    }

    public static boolean isHotelCategory(String pCategoryName) {
        return pCategoryName.equals("\u4f4f\u5bbf\u512a\u60e0");
    }
}
