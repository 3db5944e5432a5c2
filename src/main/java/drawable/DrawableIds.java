package drawable;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        allItemIcon = R.drawable.all_item_icon,
        icon_func_devreq_about = R.drawable.icon_func_devreq_about,
        icon_func_devreq_apps = R.drawable.icon_func_devreq_apps,
        icon_func_devreq_cfg = R.drawable.icon_func_devreq_cfg,
        icon_func_devreq_help = R.drawable.icon_func_devreq_help,
        icon_func_devreq_que = R.drawable.icon_func_devreq_que,
        icon_func_devreq_splash = R.drawable.icon_func_devreq_splash,
        icon_func_devreq_voice = R.drawable.icon_func_devreq_voice,
        icon_func_game = R.drawable.icon_func_game,
        icon_func_login_logout = R.drawable.icon_func_login_logout,
        icon_func_login_signup = R.drawable.icon_func_login_signup,
        icon_func_maps = R.drawable.icon_func_maps,
        icon_func_megacat = R.drawable.icon_func_megacat,
        multiRoadDirection = R.drawable.multi_road_direction,
        roadDirection = R.drawable.road_direction,
        trialIcon = R.drawable.trial_icon;
}
