package baseres;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        accent = R.color.accent,
        colorCctv = R.color.colorCctv,
        colorDefault = R.color.colorDefault,
        colorDefaultText = R.color.colorDefaultText,
        colorHighlight = R.color.colorHighlight,
        colorRoutePoint = R.color.colorRoutePoint,
        colorText = R.color.colorText,
        groupCollapsedBackground = R.color.groupCollapsedBackground,
        groupExpandedBackground = R.color.groupExpandedBackground,
        highlight = R.color.highlight,
        PROMO_BG = R.color.PROMO_BG,
        PROMO_ICON = R.drawable.promo_icon,
        titleText = R.color.titleText;
}
