/*
 * Tracks work that requires charging, fed by the charging tracker; a true isStateSatisfied makes
 * ConstraintController report that work unmet.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.trackers.Trackers;

public class ChargingController extends ConstraintController {

    public ChargingController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // True when the tracker reports false, meaning not charging, which blocks the work.
        return !(boolean) (Boolean) state;
    }
}
