/*
 * Selects work that needs an unmetered network and follows the network state tracker;
 * ConstraintController reports that work unmet whenever isStateSatisfied returns true.
 */
package app.work.constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * Tracks {@link WorkSpec}s that require networks that are not metered.
 */
public class NetworkUnmeteredController extends ConstraintController {
    public NetworkUnmeteredController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED is matched only on Android R (API 30) and later; on older versions
        // such work is not tracked here.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isStateSatisfied(Object state) {
        NetworkState networkState = (NetworkState) state;
        // Blocks when offline or metered; only a connected, unmetered network returns false.
        return !networkState.isConnected() || networkState.isMetered();
    }
}
