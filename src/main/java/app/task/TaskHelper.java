package app.task;

import android.app.Activity;
import android.content.Context;

/**
 * Task flags for starting activities.
 */
public abstract class TaskHelper {

    /**
     * Starting an activity from a context that is not an activity needs a new task.
     */
    public static boolean needsNewTask(Context context) {
        return !(context instanceof Activity);
    }
}
