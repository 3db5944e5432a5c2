package app.work.constraints;

import android.content.Context;

import androidx.work.NetworkType;

import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.state.NetworkState;
import app.work.trackers.Trackers;

/**
 * Specs requiring a connected network, shared with the other network controllers through the same
 * tracker type.
 */
public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isStateSatisfied(Object state) {
        // The state must be a NetworkState here; callers have already ruled out null.
        NetworkState networkState = (NetworkState) state;
        // Blocked unless the network is both connected and validated.
        return !networkState.isConnected() || !networkState.isValidated();
    }
}
