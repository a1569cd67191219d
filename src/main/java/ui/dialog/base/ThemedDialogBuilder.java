/*
 * Adds a positive button to the builder chain. setPositiveText keeps the text and applies it once
 * views exist. bindViews, run by build, finds the button by resource name, applies the kept text
 * and attaches a handler that closes the dialog. Text set before build therefore survives binding.
 */
package ui.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ui.res.ids.LayoutIds;
import ui.res.ids.StyleIds;

/**
 * A title-and-content dialog with a positive button that closes it; ERROR_THEME is its layout
 * for error messages.
 */
public abstract class ThemedDialogBuilder<T extends ThemedDialogBuilder> extends BaseDialogBuilder<T> {
    protected static int defaultStyledTheme = LayoutIds.mediumLayout;
    public static final int ERROR_THEME = StyleIds.secondaryStyle;
    protected TextView positiveView;
    protected CharSequence positiveText;

    public ThemedDialogBuilder(Context context) {
        super(context);
    }

    public T setTheme(int layout) {
        // Sets the layout shown in the dialog and returns the same builder for chaining.
        return setActiveTheme(layout);
    }

    public T setPositiveText(CharSequence text) {
        positiveText = text;
        // Before binding, positiveView is null and setText does nothing; the kept text is applied
        // again in bindViews.
        setText(positiveView, text, View.GONE);
        return (T) this;
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        // The button is found by name. If no id has that name, getIdentifier returns 0 and
        // findViewById returns null, so the setters below skip the button.
        positiveView = findViewById(getContext().getResources().getIdentifier("positiveView", "id", getContext().getPackageName()));
        setPositiveText(positiveText);
        // With dismissAfter true, a click runs the empty onClick and then dismisses the dialog.
        setOnClickListener(positiveView, new ClickHandler(true) {
            @Override
            public void onClick(DialogBuilder dialog) {
            }
        });
    }
}
