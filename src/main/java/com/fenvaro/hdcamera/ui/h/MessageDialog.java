/*
 * Plain Dialog that shows an optional image, hint and message with two buttons, all supplied to
 * the constructor. The constructor only stores these values. onCreate applies them after
 * setContentView has inflated the layout, since the views do not exist before that. Either button
 * passes the clicked view to the DialogButtonListener and then closes the dialog. Touches outside
 * the dialog do not close it.
 */
package com.fenvaro.hdcamera.ui.h;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sweet.selfie.beauty.camera.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private String positiveText, contentText, negativeText, hintText;
    private TextView positiveButton, contentView, negativeButton, hintView;
    private int imageResId;
    private ImageView imageView;
    private DialogButtonListener listener;

    public MessageDialog(Context context, int themeResId,
                         String positiveText, String hintText, String contentText, String negativeText,
                         int imageResId, final DialogButtonListener listener) {
        super(context, themeResId);
        this.listener = listener;
        this.hintText = hintText;
        this.contentText = contentText;
        this.negativeText = negativeText;
        this.imageResId = imageResId;
        this.positiveText = positiveText;
    }

    private void initViews() {
        positiveButton = findViewById(R.id.positiveButton);
        negativeButton = findViewById(R.id.negativeButton);
        contentView = findViewById(R.id.text_dialog);
        hintView = findViewById(R.id.HintText);
        imageView = findViewById(R.id.himtImg);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        // A null text leaves that view's layout text in place, and an imageResId of 0 leaves the
        // image untouched.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
        }
        if (contentText != null) {
            contentView.setText(contentText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        if (hintText != null) {
            hintView.setText(hintText);
        }
        if (imageResId != 0) {
            // The image is applied as the view's background, not as its image source.
            imageView.setBackgroundResource(imageResId);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss and gets the clicked view, so it can tell the two
        // buttons apart by id.
        listener.onButtonClick(view);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_layo);
        setCanceledOnTouchOutside(false);
        initViews();
    }

}
