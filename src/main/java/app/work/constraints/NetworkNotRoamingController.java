/*
 * Watches network state for work whose required network type is NOT_ROAMING. Each state change
 * reaches ConstraintController, which reports the matching work unmet while isStateSatisfied
 * returns true and met once it returns false.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;

/**
 * Tracks {@link WorkSpec}s that require a network that is not roaming.
 */
public class NetworkNotRoamingController extends ConstraintController {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        // Only the exact NOT_ROAMING type matches; work needing CONNECTED, METERED or UNMETERED is
        // picked up by the other network controllers.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isStateSatisfied(Object state) {
        NetworkState networkState = (NetworkState) state;
        // Blocked unless the network is connected and not roaming.
        return !networkState.isConnected() || !networkState.isNotRoaming();
    }
}
