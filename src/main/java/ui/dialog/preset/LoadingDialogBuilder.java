/*
 * Builds a non-cancelable loading dialog that shows one message line. The constructor takes the
 * default message from StringIds.emptyText and applies the base and active themes. setMessage
 * stores the text and also writes it to the view named loadingView once bindViews has found it;
 * bindViews then replays whatever was stored.
 */
package ui.dialog.preset;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ui.dialog.base.DialogBuilder;
import ui.res.ids.StringIds;
import ui.res.ids.StyleIds;

public class LoadingDialogBuilder extends DialogBuilder<LoadingDialogBuilder> {

    /**
     * activeTheme copies this value when the class is initialised, so assigning loadingTheme later
     * does not change the theme that new builders use.
     */
    public static int loadingTheme = StyleIds.primaryStyle;

    /* 基础主题 */
    private static int baseTheme = defaultTheme;

    /* 激活主题 */
    protected static int activeTheme = loadingTheme;

    /* 加载布局 */
    private TextView loadingView;

    /* 加载文字 */
    private CharSequence loadingMessage;

    public LoadingDialogBuilder(Context context) {
        super(context);
        initDefaults();
    }

    private void initDefaults() {
        loadingMessage = getContext().getResources().getString(StringIds.emptyText);
        setBaseTheme(baseTheme);
        setActiveTheme(activeTheme);
        setCancelable(false);
    }

    public LoadingDialogBuilder setMessage(CharSequence text) {
        loadingMessage = text;
        setText(loadingView, text, View.GONE);
        return this;
    }

    @Override
    public void bindViews(Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);
        loadingView = (TextView) findViewById(getContext().getResources().getIdentifier("loadingView", "id", getContext().getPackageName()));
        setMessage(loadingMessage);
    }
}
