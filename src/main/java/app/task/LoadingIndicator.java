/*
 * Show and hide hooks that CallbackTask calls around its work.
 */
package app.task;

public interface LoadingIndicator {
    void show();
    void dismiss();
}
