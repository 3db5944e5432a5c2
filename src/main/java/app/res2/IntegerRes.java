package app.res2;

import com.tortafen.naviking3d.R;

public abstract class IntegerRes
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        buttonPaddingRes = R.integer.buttonPaddingRes,
        iconSize = R.integer.iconSize,
        iconSizeRes = R.integer.iconSizeRes,
        keyboard_icon_size = R.integer.keyboard_icon_size;
}
