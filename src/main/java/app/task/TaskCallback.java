/*
 * Outcome hooks that CallbackTask calls when it finishes or is cancelled.
 */
package app.task;

public interface TaskCallback{
    void onSuccess(Object result);
    void onFailed(Object result);
    void onDismissed();
}
