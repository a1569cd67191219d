/*
 * Pair of callbacks for something being hidden or shown.
 */
package app.ui.listener;

public interface ShowHideListener
{

    void onHide();

    void onShow();

}
