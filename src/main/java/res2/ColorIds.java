package res2;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        routeRowBackground = R.color.routeRowBackground,
        routeRowBackgroundSpecial = R.color.routeRowBackgroundSpecial,
        routeRowBackgroundSpecialTarget = R.color.routeRowBackgroundSpecialTarget,
        routeRowBackgroundTarget = R.color.routeRowBackgroundTarget;
}
