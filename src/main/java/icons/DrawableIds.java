package icons;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        addFavoriteIcon = R.drawable.add_favorite_icon,
        favoriteSavedIcon = R.drawable.favorite_saved_icon;
}
