package strings;

import com.tortafen.naviking3d.R;

public abstract class StringIds
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        active_status_text = R.string.active_status_text,
        confirm = R.string.confirm,
        queue_position_format = R.string.queue_position_format;
}
