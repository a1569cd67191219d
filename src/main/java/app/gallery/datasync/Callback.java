/*
 * Callback interface with one method, onFinished, that signals completed work.
 */
package app.gallery.datasync;

public interface Callback {
    void onFinished();
}
