/*
 * A dialog that shows a coloured header with a title, and then either a text message or an image
 * with a caption, an optional icon and footer, and Cancel and Confirm buttons. The constructor
 * only stores the settings. onCreate inflates the layout, calls initBaseView, looks up the views
 * and then applies the settings in bindData. bindData also sizes the window. Taps on the two
 * buttons go to an ActionListener that can be set at any time before a click.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.R;

public class MessageDialog extends EditorDialog implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    private View rootView;
    private String title = "";
    private String message = "";
    private int backgroundColor;
    private int textColor;
    private boolean showIcon = false;
    private TextView titleView;
    private AppCompatTextView cancelButton;
    private AppCompatTextView confirmButton;
    private TextView messageView;
    private LinearLayout colorLayout;
    private AppCompatImageView iconView;
    private LinearLayout textLayout;
    private LinearLayout imageLayout;
    private AppCompatImageView imageView;
    private TextView imageCaptionView;
    private boolean showImage = false;
    private String imageCaption;
    private int imageResId;
    private AppCompatTextView footerView;
    private boolean hideFooter = false;
    private ActionListener listener;

    /**
     * No views exist yet, so everything is kept in fields for bindData to read later. An
     * imageResId of -1 selects the default image, and tapping outside the dialog does not close
     * it.
     */
    public MessageDialog(Context context, int bgColor, int color, String title
            , String message, boolean showIcon, boolean showImage
            , String imageCaption, int imageResId, boolean hideFooter) {
        super(context);
        this.context = context;
        this.backgroundColor = bgColor;
        this.title = title;
        this.message = message;
        this.textColor = color;
        this.showIcon = showIcon;
        this.showImage = showImage;
        this.imageCaption = imageCaption;
        this.imageResId = imageResId;
        this.hideFooter = hideFooter;
        setCanceledOnTouchOutside(false);
        inflater = LayoutInflater.from(context);
    }

    /**
     * This needs rootView to be inflated already, so onCreate calls it only after setContentView.
     * The Cancel label comes from the platform string resource, while the Confirm label is left as
     * the layout sets it.
     */
    private void initViews() {
        titleView = rootView.findViewById(R.id.tv_title);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        confirmButton = rootView.findViewById(R.id.tv_confirm);
        messageView = rootView.findViewById(R.id.tv_message);
        colorLayout = rootView.findViewById(R.id.ll_color);
        iconView = rootView.findViewById(R.id.iv_dot);
        initImageViews();
        footerView = rootView.findViewById(R.id.tv_footer);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // cancelButton.setText(android.R.string.cancel);
        cancelButton.setText(android.R.string.cancel);
    }

    private void initImageViews() {
        textLayout = rootView.findViewById(R.id.ll_text_container);
        imageLayout = rootView.findViewById(R.id.ll_image_container);
        imageView = rootView.findViewById(R.id.iv_image);
        imageCaptionView = rootView.findViewById(R.id.tv_image_caption);
    }

    /**
     * The text and image containers are mutually exclusive: exactly one is VISIBLE and the other
     * is GONE. The footer uses INVISIBLE, so it still keeps its space in the layout when hidden.
     */
    private void bindData() {
        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (hideFooter) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
        if (showImage) {
            textLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            // A null or empty caption falls back to the default hint string.
            if (TextUtils.isEmpty(imageCaption)) {
                imageCaptionView.setText("" + context.getResources().getString(R.string.tie_head_create_image_hint));
            } else {
                imageCaptionView.setText("" + imageCaption);
            }
            // -1 is the marker for "no image given", which shows the default drawable instead.
            if (imageResId != -1) {
                imageView.setImageResource(imageResId);
            } else {
                imageView.setImageResource(R.drawable.ic_default_image);
            }
        } else {
            textLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
        }
        messageView.setText("" + message);
        titleView.setText("" + title);
        // This overrides the text set just above, so an empty title shows the default title
        // string.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(context.getResources().getString(R.string.tie_dialog_default_title));
        }
        colorLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(textColor);
        messageView.setTextColor(textColor);
        // Dialog spans 85% of the screen width
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a screen 1080 pixels wide gives 1080 × 0.85 = 918 pixels, and the (int)
        // cast truncates any fraction.
        attributes.width = (int) (dm.widthPixels * 0.85f);
        dialogWindow.setAttributes(attributes);
    }

    /**
     * The listener is read at click time. If it is null, button taps do nothing.
     */
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The click is routed by view id. This method never dismisses the dialog itself, so
        // closing it is left to the listener.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.tv_confirm) {
            if (listener!=null){
                listener.onConfirm();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, and it must exist before initBaseView, initViews
        // and bindData use it.
        rootView = inflater.inflate(R.layout.dialog_message, null);
        setContentView(rootView);
        initBaseView(rootView);
        initViews();
        bindData();
    }

    /**
     * This callback receives the two button taps, and each method is called once per tap.
     */
    public interface ActionListener {
        void onCancel();

        void onConfirm();
    }
}
