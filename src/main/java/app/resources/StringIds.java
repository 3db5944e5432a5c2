package app.resources;

import com.tortafen.naviking3d.R;

public abstract class StringIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        highwayFacilitiesTitle = R.string.highwayFacilitiesTitle,
        routeListTitle = R.string.routeListTitle;
}
