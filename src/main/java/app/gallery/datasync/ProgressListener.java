/*
 * Callbacks for a long operation: phase changes, integer progress, and completion.
 */
package app.gallery.datasync;

public interface ProgressListener {
    void onPhaseChanged(int phase);

    void onComplete();

    void onProgress(int progress);
}
