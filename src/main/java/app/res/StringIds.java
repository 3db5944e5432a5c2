package app.res;

import com.tortafen.naviking3d.R;

public abstract class StringIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        progress_message = R.string.progress_message;
}
