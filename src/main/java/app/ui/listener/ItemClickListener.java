/*
 * Callback for a click on a view at a given position in a list.
 */
package app.ui.listener;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ItemClickListener
{

    void onItemClick(@NotNull View view, int pos);

}
