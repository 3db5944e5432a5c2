package resources;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        tmcDefault = R.color.tmcDefault,
        tmcLevel0 = R.color.tmcLevel0,
        tmcLevel1 = R.color.tmcLevel1,
        tmcLevel2 = R.color.tmcLevel2,
        tmcLevel3 = R.color.tmcLevel3;
}
