/*
 * Shows a full-width dialog anchored to the bottom of the screen, with confirm and cancel controls
 * inflated from a layout in onCreate. After onCreate binds the views, one onClick handler serves
 * all of them: confirm calls the registered ActionListener, while cancel and the outside area
 * dismiss the dialog. Confirm does not dismiss the dialog itself, so the listener decides whether
 * it closes.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;

public class ActionDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private AppCompatTextView cancelButton;
    private AppCompatTextView confirmButton;
    private LinearLayout outsideArea;
    /**
     * Set through setListener and may stay null, in which case confirm does nothing.
     */
    private ActionListener listener;

    public interface ActionListener {
        void onConfirm();
    }

    public ActionDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private void prepareWindow() {

    }


    /**
     * Must run after setContentView in onCreate, because contentView is null before that; each
     * lookup assumes the layout holds the id, or the following setOnClickListener call throws.
     */
    private void bindViews() {
        confirmButton = contentView.findViewById(EditorIds.actionConfirm);
        confirmButton.setOnClickListener(this);

        cancelButton = contentView.findViewById(EditorIds.actionCancel);
        cancelButton.setOnClickListener(this);

        outsideArea = contentView.findViewById(EditorIds.actionOutside);
        outsideArea.setOnClickListener(this);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // One listener serves three views, so the branch is chosen by view id.
        int id = view.getId();
        if (id == EditorIds.actionConfirm) {
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == EditorIds.actionCancel || id == EditorIds.actionOutside) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the layout params of the layout's root; the window
        // params below set the width instead.
        contentView = inflater.inflate(EditorLayouts.dialogAction, null);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        context.getResources().getDisplayMetrics();
        // MATCH_PARENT width together with zero decor padding lets the content span the whole
        // screen width, and BOTTOM gravity pins it to the lower edge.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // Touches outside the window also cancel the dialog, on top of the outsideArea click
        // handled in onClick.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        prepareWindow();
    }
}
