package res;

import com.tortafen.naviking3d.R;

public abstract class BoolIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        USE_ASSET_PACK = R.bool.USE_ASSET_PACK;
}
