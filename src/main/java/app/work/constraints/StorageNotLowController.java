/*
 * Tracks work that requires storage not to be low, fed by the storage-not-low tracker;
 * ConstraintController reports that work unmet when isStateSatisfied is true.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.trackers.Trackers;

public class StorageNotLowController extends ConstraintController {
    public StorageNotLowController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // Unboxes the tracker's Boolean, so a false value blocks the work; ConstraintController
        // checks for null first.
        return !(Boolean) state;
    }
}
