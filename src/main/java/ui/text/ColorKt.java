/*
 * floatOrDefault replaces NaN with the fallback's value. colorWithAlpha multiplies the color's
 * alpha by alpha when it is below 1, for example 0.8 times 0.5 gives 0.4. A NaN alpha or one of 1
 * or more returns the color unchanged.
 */
package ui.text;

import app.colorspace.ShareInfo;
import app.function.Function0;

public abstract class ColorKt {
    public static final float floatOrDefault(float value, Function0 fallback) {
        return resolveFloat(value, fallback);
    }

    public static final long colorWithAlpha(long color, float alpha) {
        return !Float.isNaN(alpha) && !(alpha >= 1.0F) ? ShareInfo.copyWithDefaults(color, ShareInfo.getAlpha(color) * alpha, 0.0F, 0.0F, 0.0F, 14, null) : color;
    }

    private static final float resolveFloat(float value, Function0 fallback) {
        return Float.isNaN(value) ? ((Number) fallback.invoke()).floatValue() : value;
    }
}
