package ui.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import ui.image.loader.ImageLoader;
import ui.res.ids.LayoutIds;

/**
 * Builds a dialog from two themes: the base theme is the window style, the active theme is the
 * layout shown in it. Subclasses look their views up in bindViews and keep the values set before
 * binding.
 */
public abstract class DialogBuilder<T extends DialogBuilder> {
    protected static int defaultTheme = LayoutIds.smallLayout;
    private final Context context;
    private int baseTheme = defaultTheme;
    private int activeTheme;
    private boolean cancelable = true;
    private Dialog dialog;
    private DismissListener dismissListener;

    /** Told when the dialog has gone away, however it was closed. */
    public interface DismissListener {
        void onDismiss(DialogBuilder dialog);
    }

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public T setBaseTheme(int style) {
        baseTheme = style;
        return (T) this;
    }

    public T setActiveTheme(int layout) {
        activeTheme = layout;
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return (T) this;
    }

    /** Makes the dialog and binds its views; it shows on showDialog. */
    public T build() {
        dialog = new AppCompatDialog(context, baseTheme);
        dialog.setContentView(activeTheme);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        });
        bindViews(null);
        return (T) this;
    }

    public T setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return (T) this;
    }

    public void bindViews(Bundle savedInstanceState) {
    }

    /** Null for id 0 (a name the layout doesn't know) or before build. */
    public <V extends View> V findViewById(int id) {
        return dialog == null || id == 0 ? null : (V) dialog.findViewById(id);
    }

    public T showDialog() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return (T) this;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Empty text gives the view emptyVisibility. */
    protected void setText(TextView view, CharSequence text, int emptyVisibility) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? emptyVisibility : View.VISIBLE);
        }
    }

    protected void setImage(ImageView view, Drawable drawable, int emptyVisibility) {
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setVisibility(drawable == null ? emptyVisibility : View.VISIBLE);
        }
    }

    protected void setImageUrl(ImageView view, String url, int emptyVisibility) {
        if (view != null) {
            if (TextUtils.isEmpty(url)) {
                view.setVisibility(emptyVisibility);
            } else {
                view.setVisibility(View.VISIBLE);
                ImageLoader.load(context, url, view);
            }
        }
    }

    protected void setOnClickListener(View view, ClickHandler handler) {
        if (view != null) {
            view.setOnClickListener(handler);
        }
    }

    /** A click on one of the dialog's views; it closes the dialog afterwards when asked to. */
    public abstract class ClickHandler implements View.OnClickListener {
        private final boolean dismissAfter;

        public ClickHandler(boolean dismissAfter) {
            this.dismissAfter = dismissAfter;
        }

        public abstract void onClick(DialogBuilder dialog);

        @Override
        public void onClick(View view) {
            onClick(DialogBuilder.this);
            if (dismissAfter) {
                dismiss();
            }
        }
    }
}
