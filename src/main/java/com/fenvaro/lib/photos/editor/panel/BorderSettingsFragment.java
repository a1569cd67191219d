/*
 * Hosts three seek bars that adjust border values of the edited shape and forwards user drags to a
 * SizeCallback supplied by the hosting activity. onCreate picks up the host, its callback and its
 * colour mode, and loads the white-mode colours when needed. onViewCreated binds the views, shows
 * the quadrangle-only controls when the callback reports a QUADRANGLE shape, seeds bars and labels
 * from the fragment arguments, then registers listeners and applies the theme. The initial
 * setProgress calls never reach the callback, because the listeners are attached afterwards and
 * non-user changes are ignored.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.shape.ShapeType;

public class BorderSettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private SeekBar outerBorderSeekBar;
    private SeekBar innerBorderSeekBar;
    private SeekBar filletBorderSeekBar;
    private Group quadrangleGroup;
    private TextView outerBorderValue;
    private TextView innerBorderValue;
    private TextView filletBorderValue;
    private LinearLayout regularBorderPanel;
    private LinearLayout quadrangleBorderPanel;
    private LinearLayout backgroundLayout;
    private AppCompatImageView outerBorderIcon;
    private AppCompatImageView innerBorderIcon;
    private AppCompatImageView filletBorderIcon;
    private EditorCallback host;
    private SizeCallback borderCallback;
    /**
     * DEFAULT leaves the layout's own colours; any other mode recolours the panel in applyTheme.
     */
    private EditorCallback.ColorMode colorTheme = EditorCallback.ColorMode.DEFAULT;
    /**
     * These defaults are replaced only in WHITE mode, from resources in onCreate.
     */
    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    /**
     * SRC_ATOP paints the foreground colour over the opaque pixels of thumb and track, keeping
     * their shapes; a bar without a thumb or progress drawable is skipped for that part.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Needs onViewCreated to have bound every view first, since each field is used without a null
     * check.
     */
    private void applyTheme() {
        if (colorTheme != EditorCallback.ColorMode.DEFAULT) {
            backgroundLayout.setBackgroundColor(backgroundColor);
            outerBorderIcon.setColorFilter(foregroundColor);
            outerBorderValue.setTextColor(foregroundColor);
            innerBorderIcon.setColorFilter(foregroundColor);
            innerBorderValue.setTextColor(foregroundColor);
            filletBorderIcon.setColorFilter(foregroundColor);
            filletBorderValue.setTextColor(foregroundColor);
            tintSeekBar(filletBorderSeekBar);
            tintSeekBar(innerBorderSeekBar);
            tintSeekBar(outerBorderSeekBar);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // host stays null when the fragment is detached or the activity does not implement
        // EditorCallback; the theme then stays DEFAULT and no callback is set.
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
            borderCallback = host.getSizeCallback();
        }
        if (host != null) {
            colorTheme = host.getColorMode();
        }
        if (colorTheme == EditorCallback.ColorMode.WHITE) {
            Resources resources = getResources();
            foregroundColor = resources.getColor(ColorRes.whiteModeForeground);
            backgroundColor = resources.getColor(ColorRes.whiteModeBackground);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragmentBorderSettings, container, false);
    }

    /**
     * Clearing the callback stops later progress events from reaching the host once the view is
     * gone. onViewCreated fetches it again from the host when the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (borderCallback != null) {
            borderCallback = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        outerBorderSeekBar = view.findViewById(EditorIds.outerBorderSeekBar);
        innerBorderSeekBar = view.findViewById(EditorIds.innerBorderSeekBar);
        filletBorderSeekBar = view.findViewById(EditorIds.filletBorderSeekBar);
        quadrangleGroup = view.findViewById(EditorIds.quadrangleGroup);
        outerBorderValue = view.findViewById(EditorIds.outerBorderValue);
        innerBorderValue = view.findViewById(EditorIds.innerBorderValue);
        filletBorderValue = view.findViewById(EditorIds.filletBorderValue);
        regularBorderPanel = view.findViewById(EditorIds.regularBorderPanel);
        quadrangleBorderPanel = view.findViewById(EditorIds.quadrangleBorderPanel);
        backgroundLayout = view.findViewById(EditorIds.borderBackground);
        outerBorderIcon = view.findViewById(EditorIds.outerBorderIcon);
        innerBorderIcon = view.findViewById(EditorIds.innerBorderIcon);
        filletBorderIcon = view.findViewById(EditorIds.filletBorderIcon);
        if (host != null) {
            borderCallback = host.getSizeCallback();
        }

        if (borderCallback != null) {
            // Without a callback the visibility of the quadrangle controls is left unchanged.
            boolean quadrangle = borderCallback.getSize() == ShapeType.QUADRANGLE;
            quadrangleGroup.setVisibility(quadrangle ? View.VISIBLE : View.GONE);
            quadrangleBorderPanel.setVisibility(quadrangle ? View.VISIBLE : View.GONE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys read as 0 and isRegular as false, so a bundle without them puts every
            // bar at zero and hides regularBorderPanel.
            int outerBorderWidth = bundle.getInt("outerBorderWidth");
            int innerBorderWidth = bundle.getInt("innerBorderWidth");
            int filletBorderWidth = bundle.getInt("filletBorderWidth");
            boolean isQuadrangle = bundle.getBoolean("isRegular");
            outerBorderSeekBar.setProgress(outerBorderWidth);
            outerBorderValue.setText(outerBorderWidth + "");
            innerBorderSeekBar.setProgress(innerBorderWidth);
            // The inner label shows progress scaled by 100/37 with integer division: progress 10
            // gives 1000/37 = 27, and 37 gives exactly 100.
            innerBorderValue.setText((innerBorderWidth * 100 / 37) + "");
            filletBorderSeekBar.setProgress(filletBorderWidth);
            filletBorderValue.setText(filletBorderWidth + "");
            regularBorderPanel.setVisibility(isQuadrangle ? View.VISIBLE : View.GONE);
        }
        // Listeners are attached only after seeding, so the setProgress calls above are not
        // reported to this fragment.
        outerBorderSeekBar.setOnSeekBarChangeListener(this);
        innerBorderSeekBar.setOnSeekBarChangeListener(this);
        filletBorderSeekBar.setOnSeekBarChangeListener(this);
        applyTheme();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes arrive with fromUser false and are dropped; after
        // onDestroyView the null callback blocks forwarding as well.
        if (fromUser && borderCallback != null) {
            // Each bar drives its own callback method (outer to setMinSize, inner to onSizeUnit,
            // fillet to onSizeChanged), always with the raw progress and never with the scaled
            // label value.
            if (seekBar == outerBorderSeekBar) {
                outerBorderValue.setText(progress + "");
                borderCallback.setMinSize(progress);
            } else if (seekBar == innerBorderSeekBar) {
                innerBorderValue.setText((progress * 100 / 37) + "");
                borderCallback.onSizeUnit(progress);
            } else if (seekBar == filletBorderSeekBar) {
                filletBorderValue.setText(progress + "");
                borderCallback.onSizeChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
