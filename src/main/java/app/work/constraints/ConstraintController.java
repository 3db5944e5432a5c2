package app.work.constraints;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages all work specs and matches them with the current constraints.
 */
public abstract class ConstraintController implements ConstraintListener {
    /**
     * One tracker per controller; this controller is registered with it only while matchingItems
     * is non-empty.
     */
    private ConstraintTracker tracker;
    private ConstraintListener listener;
    private Object state;
    /**
     * Holds spec ids (strings), not WorkSpec objects; listeners receive this same list, not a
     * copy.
     */
    private final List matchingItems = new ArrayList();

    ConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The criteria to use for this specific controller to determine which {@link WorkSpec}s need
     * rechecking.
     *
     * @param workSpec An instance of {@link WorkSpec} to check for the associated controller's
     *                 constraint.
     * @return {@code true} if workSpec matches the criteria for this controller
     */
    abstract boolean isConstraintMet(WorkSpec workSpec);

    /**
     * Checks the state reported by the tracker.
     *
     * @param state The state from the tracker/listener.
     * @return {@code true} if the state keeps this controller's constraint from being met
     */
    abstract boolean isStateSatisfied(Object state);

    /**
     * Returns {@code true} if the work spec is tracked here and the current state keeps its
     * constraint from being met.
     *
     * @param workSpecId The workSpecId to check.
     */
    public boolean isTracked(String workSpecId) {
        // A null state means the tracker has not reported yet, so nothing counts as tracked.
        return state != null && isStateSatisfied(state) && matchingItems.contains(workSpecId);
    }

    /**
     * Updates the constraint controller with a new set of {@link WorkSpec}s.  This might cause
     * the controller to start tracking the constraint or to stop tracking the constraint.
     *
     * @param workSpecs The {@link WorkSpec}s that need to be checked
     */
    public void updateConstraints(Iterable workSpecs) {
        // Rebuilt from scratch, so ids missing from workSpecs are dropped; duplicate specs give
        // duplicate ids.
        matchingItems.clear();
        for (WorkSpec spec : (Iterable<WorkSpec>) workSpecs) {
            if (isConstraintMet(spec)) {
                matchingItems.add(spec.id);
            }
        }

        // The tracker is listened to only while at least one spec matches.
        if (matchingItems.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }

        // Update the initial state.
        notifyListener(listener, state);
    }

    /**
     * Clears matching {@link WorkSpec}s and stops tracking the constraint.
     */
    public void reset() {
        // An empty list means updateConstraints already removed the listener or never added it.
        if (matchingItems.isEmpty()) {
            return;
        }

        // The last state is kept, so a later update reports it at once.
        matchingItems.clear();
        tracker.removeListener(this);
    }

    /**
     * Sets a {@link ConstraintListener} to the controller and notify with the current state.
     *
     * @param listener The constraint listener to set.
     */
    public void setListener(ConstraintListener listener) {
        // Setting the same listener again does not re-notify; setting null stops notifications.
        if (this.listener != listener) {
            this.listener = listener;
            notifyListener(listener, state);
        }
    }

    /**
     * An internal method that makes a call to act on a listener based on the supplied state and
     * constraint but only if the list of matching work items isn't empty.
     *
     * @param listener The listener to act on
     * @param state    The new state to pass
     */
    private void notifyListener(ConstraintListener listener, Object state) {
        // With nothing matching there is nothing to report, so no callback fires.
        if (matchingItems.isEmpty() || listener == null) {
            return;
        }

        // No report yet counts as unmet, so no spec runs before the first state arrives.
        if (state == null || isStateSatisfied(state)) {
            listener.onConstraintsUnmet(matchingItems);
        } else {
            listener.onConstraintsMet(matchingItems);
        }
    }

    @Override
    public void onConstraintChanged(Object state) {
        // Stored even when nothing matches, so a later update or listener sees it.
        this.state = state;
        notifyListener(listener, state);
    }

    /**
     * ConstraintListener is the listener to get notified when the current constraints are met
     * or not met.
     */
    public interface ConstraintListener {
        void onConstraintsMet(List workSpecs);

        void onConstraintsUnmet(List workSpecs);
    }
}
