/*
 * Callback that binds a view to the item at the given index.
 */
package app.ui.listener;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ViewIndexListener
{

    void bindView(@NotNull View view, int index);

}
