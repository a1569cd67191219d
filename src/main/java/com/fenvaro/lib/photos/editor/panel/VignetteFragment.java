/*
 * Runs the vignette panel: a seek bar whose position is shown as an offset from 100 and passed to
 * the host's ModeCallback as a live preview. onViewCreated enables the mode and reads the starting
 * position from the arguments into savedProgress. Cancel, and onDestroyView when no button ran,
 * send savedProgress back, while apply calls clearMode. Both buttons set applied so onDestroyView
 * skips that restore, and each path hands the fragment to attachFragment.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ModeCallback;

public class VignetteFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private EditorCallback editorHost;
    /**
     * Obtained from the host in onViewCreated; every call on it is guarded, since it stays null
     * without a host.
     */
    private ModeCallback vignetteController;
    private AppCompatImageButton cancelButton;
    private ConstraintLayout rootLayout;
    private AppCompatTextView titleText;
    private AppCompatImageButton applyButton;
    private AppCompatImageButton resetButton;
    private AppCompatTextView valueText;
    private AppCompatSeekBar vignetteSeekBar;
    /**
     * 100 is the neutral position; reset returns to it and disables the reset button there.
     */
    private int progress = 0;
    /**
     * Position the panel opened with; cancel and onDestroyView send it back to the controller.
     * Without arguments it stays 0.
     */
    private int savedProgress;
    private boolean changed = false;
    /**
     * Set when an argument position is loaded, so the onProgressChanged caused by that setProgress
     * clears changed instead of setting it.
     */
    private boolean initialized = false;
    /**
     * Once a button has set this, onDestroyView does not run its restore.
     */
    private boolean applied = false;

    private EditorCallback.ColorMode themeMode = EditorCallback.ColorMode.DEFAULT;

    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    /**
     * SRC_ATOP tints the thumb and track while keeping their shapes.
     */
    private void tintSeekBar(SeekBar s) {
        Drawable thumb = s.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable progress = s.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void applyTheme() {
        if (themeMode != EditorCallback.ColorMode.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            resetButton.setColorFilter(tintColor);
            valueText.setTextColor(tintColor);
            cancelButton.setColorFilter(tintColor);
            applyButton.setColorFilter(tintColor);
            titleText.setTextColor(tintColor);
            tintSeekBar(vignetteSeekBar);
        }
    }

    private void updateLabel(int prog) {
        // Maps the bar to a signed offset from 100: position 30 shows -70, 100 shows 0 and 150
        // shows 50.
        int v = prog <= 100 ? -(100 - prog) : prog - 100;
        valueText.setText(v + "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that is not an EditorCallback leaves editorHost null, and the panel then keeps
        // the default theme.
        FragmentActivity host = getActivity();
        if (host instanceof EditorCallback) {
            editorHost = (EditorCallback) host;
        }
        if (editorHost != null) {
            themeMode = editorHost.getColorMode();
        }

        if (themeMode == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(ColorRes.white_theme_tint);
            backgroundColor = getResources().getColor(ColorRes.white_theme_background);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorLayouts.fragment_vignette, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the opening position when the view is torn down without apply or cancel having
        // run.
        if (!applied && editorHost != null) {
            editorHost.attachFragment(this);
            if (vignetteController != null) {
                vignetteController.setMode(savedProgress, false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vignetteSeekBar = view.findViewById(EditorIds.vignette_seek_bar);
        cancelButton = view.findViewById(EditorIds.vignette_cancel);
        applyButton = view.findViewById(EditorIds.vignette_apply);
        resetButton = view.findViewById(EditorIds.vignette_reset);
        valueText = view.findViewById(EditorIds.vignette_value);
        rootLayout = view.findViewById(EditorIds.vignette_layout);
        titleText = view.findViewById(EditorIds.vignette_title);
        vignetteSeekBar.setOnSeekBarChangeListener(this);
        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        if (editorHost != null) {
            vignetteController = editorHost.getModeCallback();
        }
        if (vignetteController != null) {
            // Turns the preview on before any position is loaded, so the setProgress below is
            // previewed too.
            vignetteController.setModeEnabled(true);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            savedProgress = bundle.getInt("vignetteProgress");
            initialized = true;
            vignetteSeekBar.setProgress(savedProgress);
            updateLabel(savedProgress);
        }

        // Reset starts disabled when the panel opens at the neutral 100.
        if (savedProgress == 100) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel restores the opening position through the controller.
        if (id == EditorIds.vignette_cancel) {//cancel
            // Set on both cancel and apply so that onDestroyView does not run its restore again.
            applied = true;
            if (editorHost != null) {
                editorHost.attachFragment(this);
                if (vignetteController != null) {
                    vignetteController.setMode(savedProgress, false);
                }
            }
        } else if (id == EditorIds.vignette_apply) {//apply
            applied = true;
            if (editorHost != null) {
                editorHost.attachFragment(this);
                if (vignetteController != null) {
                    // Apply calls clearMode and does not send savedProgress back.
                    vignetteController.clearMode();
                }
            }
        } else if (id == EditorIds.vignette_reset) {
            // Reset sets the neutral 100, updates the label and the reset button itself, and
            // previews it; the setProgress call also reaches onProgressChanged.
            progress = 100;
            resetButton.setEnabled(false);
            vignetteSeekBar.setProgress(progress);
            updateLabel(progress);
            if (vignetteController != null) {
                vignetteController.setMode(progress, false);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user and programmatic changes, so reset and the argument load also update
        // the label and the preview.
        this.progress = progress;
        if (initialized) {
            changed = false;
            initialized = false;
        } else {
            changed = true;
        }
        if (vignetteController != null) {
            // Each move is sent with false; onStopTrackingTouch sends the final position again
            // with true.
            vignetteController.setMode(progress, false);
        }
        updateLabel(progress);
        if (this.progress == 100) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (vignetteController != null) {
            // Sends the position where the drag ended with true, after the moves that were sent
            // with false.
            vignetteController.setMode(seekBar.getProgress(), true);
        }
    }

}
