package app.task;

/**
 * The work a CallbackTask runs off the main thread; a null result counts as failure.
 */
public interface BackgroundWork {
    Object runInBackground();
}
