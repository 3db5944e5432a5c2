package app.theme;

import com.tortafen.naviking3d.R;

public abstract class ThemeColors
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        tabTextColor = R.color.tabTextColor;
}
