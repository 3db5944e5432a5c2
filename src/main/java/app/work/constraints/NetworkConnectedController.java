/*
 * Tracks work whose required network type is CONNECTED, fed by the network state tracker;
 * ConstraintController reports that work unmet whenever isStateSatisfied returns true for the
 * current state.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.NetworkType;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.Trackers;

public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(
            Context context,
            TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // The network trackers deliver NetworkState; e.g. a network that is connected but not
        // validated returns true, so the matching work stays unmet.
        NetworkState networkState = (NetworkState) state;
        // Blocked unless the network is both connected and validated.
        return !networkState.isConnected() || !networkState.isValidated();
    }
}
