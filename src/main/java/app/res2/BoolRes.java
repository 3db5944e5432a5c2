package app.res2;

import com.tortafen.naviking3d.R;

public abstract class BoolRes
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        is_pad = R.bool.is_pad;
}
