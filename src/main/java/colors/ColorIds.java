package colors;

import com.tortafen.naviking3d.R;

public abstract class ColorIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        linkVisited = R.color.linkVisited,
        text_highlight = R.color.text_highlight,
        text_normal = R.color.text_normal;
}
