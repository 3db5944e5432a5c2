package common;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        mode_first = R.color.mode_first,
        mode_second = R.color.mode_second,
        mode_third = R.color.mode_third,
        tmcBackground = R.color.tmcBackground,
        tmcHighwayBackground = R.color.tmcHighwayBackground;
}
