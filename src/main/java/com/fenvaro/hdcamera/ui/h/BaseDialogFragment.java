/*
 * Gives subclasses a borderless dialog. onCreateView drops the title bar and returns the
 * subclass's content view. Later, onStart, when the dialog's window exists, clears the window's
 * background and sets it to the subclass's width and height.
 */
package com.fenvaro.hdcamera.ui.h;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment of a fixed size whose content the subclass builds.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    protected abstract int getDialogWidth();

    protected abstract int getDialogHeight();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown embedded rather than as a dialog. The title
        // feature has to be requested before the content is set, which is why it happens here.
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return createContentView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The values are what Window.setLayout takes: pixels or a ViewGroup.LayoutParams
            // constant such as MATCH_PARENT.
            dialog.getWindow().setLayout(getDialogWidth(), getDialogHeight());
        }
    }
}
