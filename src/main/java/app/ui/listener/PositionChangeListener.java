/*
 * Callback with a current position, a total and a changed flag.
 */
package app.ui.listener;

public interface PositionChangeListener
{

    void onPositionChanged(int current, int total, boolean changed);

}
