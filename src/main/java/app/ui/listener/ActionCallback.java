package app.ui.listener;

/** Generic action callback. */
public interface ActionCallback
{

    /**
     * Called when the bound action fires.
     */
    void onAction();

}
