package app.drawable;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        header_background = R.drawable.header_background;
}
