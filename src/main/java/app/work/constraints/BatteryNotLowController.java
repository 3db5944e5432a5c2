/*
 * Tracks work that requires the battery not to be low, fed by the battery-not-low tracker;
 * ConstraintController reports that work unmet whenever isStateSatisfied returns true.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.trackers.Trackers;

public class BatteryNotLowController extends ConstraintController {
    public BatteryNotLowController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // True when the tracker reports false, which blocks the matching work.
        return !(boolean) (Boolean) state;
    }
}
