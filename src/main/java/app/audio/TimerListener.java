package app.audio;

import android.os.RemoteException;

/**
 * Called by the engine timer about once a second; the listener calls EngineTimer.setTickPending(false) when it is
 * done, and the timer skips its runs until then.
 */
public interface TimerListener {
    void onTick() throws RemoteException;
}
