package app.res2;

import com.tortafen.naviking3d.R;

public abstract class Drawables
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        drawable_h_purple = R.drawable.drawable_h_purple,
        drawable_h_red = R.drawable.drawable_h_red;
}
