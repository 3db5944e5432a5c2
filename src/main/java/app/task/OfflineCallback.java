package app.task;

/**
 * Told when a CallbackTask finds no network and is cancelled before it starts.
 */
public interface OfflineCallback {
    void onNetworkUnavailable();
}
