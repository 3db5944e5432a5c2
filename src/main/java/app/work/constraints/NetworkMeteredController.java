/*
 * Tracks work whose required network type is exactly METERED, using the network state tracker;
 * ConstraintController treats a true isStateSatisfied as unmet and reports the work that way.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;

public class NetworkMeteredController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());

    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isStateSatisfied(Object state) {
        NetworkState networkState = (NetworkState) state;
        // Blocks when offline or on an unmetered network, so the matching work is released only on
        // a connected metered network; e.g. connected and unmetered returns true.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
