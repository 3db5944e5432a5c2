/*
 * Abstract callback for a load: it reports failure with a message, or completion.
 */
package app.util;

public abstract class LoadCallback {

    public abstract void onFailed(String message);

    public abstract void onCompleted();
}
