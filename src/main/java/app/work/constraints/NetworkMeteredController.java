package app.work.constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;

import app.work.executor.TaskExecutor;
import app.work.model.WorkSpec;
import app.work.state.NetworkState;
import app.work.trackers.Trackers;

/**
 * Specs requiring a metered network are blocked when disconnected or when the network is
 * unmetered.
 */
public class NetworkMeteredController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(
            Context context,
            TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());

    }

    @Override
    boolean isConstraintMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isStateSatisfied(Object state) {
        NetworkState networkState = (NetworkState) state;
        // An unmetered connection blocks a METERED requirement; only a connected, metered network
        // satisfies it.
        return !networkState.isConnected() || !networkState.isMetered();
    }
}
