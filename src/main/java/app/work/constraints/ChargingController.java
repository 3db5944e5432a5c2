package app.work.constraints;

import android.content.Context;

import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.trackers.Trackers;

/**
 * A spec requiring charging is blocked while this tracker reports false.
 */
public class ChargingController extends ConstraintController {

    public ChargingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // Null never reaches this unboxing, because callers check the state for null first.
        return !(boolean) (Boolean) state;
    }
}
