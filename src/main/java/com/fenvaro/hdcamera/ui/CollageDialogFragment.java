/*
 * Shows a full-screen dialog, anchored to the bottom, that offers four collage modes and reports
 * the chosen mode to the host. The host receives choices only if its context implements
 * CollageDialogListener, which onAttach checks. onCreateView styles the window, inflates and wires
 * the layout once, slides it up, and sends taps on the five panels to onClick. Each mode tap calls
 * its listener method and then dismisses. A tap on the main panel only dismisses.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Objects;

import sweet.selfie.beauty.camera.R;

public class CollageDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    /**
     * Inflated once and kept, so a later onCreateView on the same instance returns this view
     * instead of inflating and wiring it again.
     */
    private View rootView;
    private CollageDialogListener listener;
    private ConstraintLayout mainLayout, collageLayout, freeCollageLayout, posterLayout, splicingLayout;

    /**
     * Runs only on API 21 and newer. It gives the navigation bar light-style icons and paints it
     * in the dialog background color. That color only shows once system bar backgrounds are drawn
     * and the translucent status and navigation flags are cleared.
     */
    private void styleWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = requireDialog().getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(getContext().getResources().getColor(R.color.collage_dialog_back_ground));
        }
    }

    /**
     * A null view or a negative duration returns without animating, so callers need not check
     * either.
     */
    public void slideIn(View view, int durationMillis) {
        if (view == null || durationMillis < 0) {
            return;
        }
        // Starts the view one full parent height below its place (Y from 1.0 relative to parent)
        // and ends at its laid-out position, with no sideways movement. With 200 ms the panel
        // rises from the bottom edge.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the interface, listener stays null and every mode tap
        // only dismisses the dialog.
        if (context instanceof CollageDialogListener) {
            listener = (CollageDialogListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Objects.requireNonNull(requireDialog()).requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        final Window window = requireDialog().getWindow();
        //去掉其他地方的padding，以便直接全屏
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置背景全屏
        WindowManager.LayoutParams lp = window.getAttributes();
        // Both dimensions are MATCH_PARENT so the window fills the screen. Together with the zero
        // decor padding above, no inset is left around the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        //设置底部对齐
        styleWindow();
        requireDialog().getWindow().setGravity(Gravity.BOTTOM);
        requireDialog().getWindow().setBackgroundDrawableResource(R.color.collage_dialog_back_ground);
        //获取rootView
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.layout_collage_dialog, container);
            mainLayout = rootView.findViewById(R.id.layout_main);
            collageLayout = rootView.findViewById(R.id.layout_collage);
            freeCollageLayout = rootView.findViewById(R.id.layout_free_collage);
            posterLayout = rootView.findViewById(R.id.layout_poster);
            splicingLayout = rootView.findViewById(R.id.layout_splicing);
            // The entry animation starts only on the first inflation, so a reused rootView appears
            // without sliding in.
            slideIn(rootView, 200);
            mainLayout.setOnClickListener(this);
            collageLayout.setOnClickListener(this);
            freeCollageLayout.setOnClickListener(this);
            posterLayout.setOnClickListener(this);
            splicingLayout.setOnClickListener(this);

        }
        return rootView;
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            // The main panel acts as the cancel area: it closes the dialog without notifying the
            // listener.
            case R.id.layout_main:
                requireDialog().dismiss();
                break;
            case R.id.layout_collage:
                // The callback runs before dismiss, so the host handles the choice while the
                // dialog is still showing.
                if (null != listener) listener.onCollageSelected();
                requireDialog().dismiss();
                break;
            case R.id.layout_free_collage:
                if (null != listener) listener.onFreeCollageSelected();
                requireDialog().dismiss();
                break;
            case R.id.layout_poster:
                if (null != listener) listener.onPosterSelected();
                requireDialog().dismiss();
                break;
            case R.id.layout_splicing:
                if (null != listener) listener.onSplicingSelected();
                requireDialog().dismiss();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference keeps a destroyed fragment from calling into the host.
        if (null != listener) listener = null;
    }

    public interface CollageDialogListener {
        void onCollageSelected();

        void onFreeCollageSelected();

        void onPosterSelected();

        void onSplicingSelected();
    }
}
