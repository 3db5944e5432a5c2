package theme;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        colorHighlight = R.color.colorHighlight,
        colorNavigation = R.color.colorNavigation,
        colorText = R.color.colorText;
}
