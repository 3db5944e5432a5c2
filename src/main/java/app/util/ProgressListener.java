/*
 * Callback contract for a start, repeated progress counts, and completion.
 */
package app.util;

public interface ProgressListener {
    void onProgress(long progress, int total);
    void onStart();
    void onComplete();
}
