package commonres;

import com.tortafen.naviking3d.R;

public abstract class DrawableIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        defaultRightIcon = R.drawable.default_right_icon,
        voiceIdle = R.drawable.voice_idle,
        voiceListening = R.drawable.voice_listening;
}
