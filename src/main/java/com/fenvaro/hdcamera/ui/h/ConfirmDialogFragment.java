/*
 * Confirmation dialog built on BaseDialogFragment, with a message and confirm and cancel buttons.
 * It supplies a fixed size and the content view through overridden hooks. newInstance keeps the
 * message in the arguments Bundle but holds the callback in a plain field. Either button closes
 * the dialog and then reports the choice to that callback, if one is set.
 */
package com.fenvaro.hdcamera.ui.h;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sweet.selfie.beauty.camera.R;

public class ConfirmDialogFragment extends BaseDialogFragment {

    private BaseDialogFragment.OnDialogClickListener callback;

    public static ConfirmDialogFragment newInstance(String content, BaseDialogFragment.OnDialogClickListener callback) {
        ConfirmDialogFragment myFragment = new ConfirmDialogFragment();
        myFragment.callback = callback;
        Bundle args = new Bundle();
        args.putString("content", content);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    protected int getDialogWidth() {
        // Width and height come from dimension resources, converted to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.dp_280);
    }

    @Override
    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dp_148);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. Only the two buttons get this
                // listener, and each checks for a null callback.
                dismiss();
                int id = v.getId();
                if (id == R.id.tv_confirm) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                } else if (id == R.id.tv_cancel && callback != null) {
                    callback.onCancel();
                }
            }
        };

        // newInstance puts only "content". When "confirm" or "cancel" is absent or empty, the
        // button keeps the text from its layout.
        String confirmTxt = getArguments().getString("confirm");
        TextView confirmView = view.findViewById(R.id.tv_confirm);
        if (!TextUtils.isEmpty(confirmTxt)) {
            confirmView.setText(confirmTxt);
        }

        String cancelTxt = getArguments().getString("cancel");
        TextView cancelView = view.findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelTxt)) {
            cancelView.setText(cancelTxt);
        }
        confirmView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
        String content = getArguments().getString("content");
        TextView contentView = view.findViewById(R.id.tv_content);
        contentView.setText(content);
        return view;
    }
}
