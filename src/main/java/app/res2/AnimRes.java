package app.res2;

import com.tortafen.naviking3d.R;

public abstract class AnimRes
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        bounce = R.anim.bounce,
        demoHide = R.anim.demo_hide,
        demoShow = R.anim.demo_show,
        fade_in = R.anim.fade_in,
        fade_out = R.anim.fade_out,
        fadeIn = R.anim.fade_in;
}
