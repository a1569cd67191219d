/*
 * Runs a beauty editing panel with three adjustments: a rosy bar and a whiten bar that each
 * rebuild the image filter chain, and a smoothing and blur section that drives a BlurControl taken
 * from the host activity. The host activity is expected to implement EditorCallback. onCreate
 * reads its color mode to pick the layout and tint colors, and onViewCreated fetches the
 * ImageListProvider and BlurControl that the later handlers use. Rosy, whiten and blur-style
 * changes each update one entry in mFilterInfoList, hand the whole list to the provider, and push
 * the built tasks to the callback. Apply (after a one-second main-thread delay), cancel, and view
 * teardown without either button hand the provider's history states back to the callback and
 * reattach this fragment.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekBarEvent;
import com.fenvaro.lib.photos.editor.layout.BlurControl;
import com.fenvaro.lib.photos.editor.layout.BlurStyleCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.widget.PointSeekBar;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterRosy;
import com.fenvaro.photos.imagefilters.ImageFilterSkinWhiten;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as listener for the whiten SeekBar, the rosy IndicatorSeekBar, the point bar, every click
 * and the blur style callbacks, so each event arrives in one of this class's overrides.
 */
public class SkinBeautyFragment extends Fragment implements SeekBar.OnSeekBarChangeListener
        , IndicatorListener, View.OnClickListener, PointSeekBar.PointSeekBarListener
        , BlurStyleCallback
{

    /**
     * Posts the delayed apply refresh. It is created in onViewCreated and cleared in onDestroy, so
     * it is null before the view exists and after destruction.
     */
    private FragmentHandler mHandler;
    private IndicatorSeekBar mRosyBar;
    private ConstraintLayout mSecondLayout;
    private AppCompatTextView mSkinTitleView;
    private AppCompatTextView mSkinRosyText;
    private AppCompatImageButton mApplyEditing;
    private AppCompatImageButton mCancelEditing;
    private AppCompatSeekBar mWhiteBar;
    private AppCompatSeekBar mSmoothSeekBar;

    private AppCompatTextView mSkinSmoothTitle;
    private AppCompatTextView mWhiteTitle;
    private AppCompatTextView mSkinSmoothLabel;
    private AppCompatTextView mSkinSmoothText;
    private AppCompatTextView mSkinWhiteText;

    private AppCompatImageView mSmoothPanelSwitch;
    private AppCompatImageView mBlurPanelSwitch;

    private LinearLayout mSmoothPanel;
    private LinearLayout mSmoothA;
    private LinearLayout mBlurPanel;
    private LinearLayout mBlurA;

    private PointSeekBar mPointSeekBar;
    private AppCompatImageButton mPrew;
    private AppCompatImageButton mNext;
    private LinearLayout mLayout;

    /**
     * Hold the last values passed to the rosy and whiten filters, after the scaling done in
     * onSeekEvent and onProgressChanged.
     */
    private float rosyValue = 0;
    private float skinWhiteValue = 0;

    /**
     * Set by both apply and cancel. While it is still false, onDestroyView hands the history back
     * itself.
     */
    private boolean alreadyUseFilter = false;

    /**
     * Each params object is created once and mutated in place, so the same instance stays in
     * mFilterInfoList across changes. mBlurryParams is the exception, because onBlurStyleSelect
     * replaces it.
     */
    private ImageFilterRosy.RosyParams mRosyParams = new ImageFilterRosy.RosyParams();
    private ImageFilterSkinWhiten.SkinWhitenParams mSkinWhiteParams = new ImageFilterSkinWhiten.SkinWhitenParams();
    private ImageFilterBlurry.BlurryParams mBlurryParams = new ImageFilterBlurry.BlurryParams();
    /**
     * Ordered filter chain, handed whole to buildImageList on every change. Each apply path
     * replaces its existing entry rather than appending, so the chain holds at most one entry per
     * filter.
     */
    private List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> mFilterInfoList = new ArrayList<>();

    private EditorCallback mCallback;
    /**
     * DEFAULT keeps the layout's own colors. Only WHITE loads replacement colors in onCreate, so
     * any other mode tints black on white.
     */
    private EditorCallback.ColorMode mTheme = EditorCallback.ColorMode.DEFAULT;
    private int mThemeColor = Color.BLACK;
    private int mThemeBgColor = Color.WHITE;
    private ImageListProvider mProvider;

    /**
     * Button state code read by updateButtonStates. It is set from blur control queries, from
     * onBlurStyleChange, or to 3 when brush mode starts.
     */
    private int type = 0;

    /**
     * Runs on the main thread from FragmentHandler one second after apply. It replaces the
     * callback's layers with the provider's history, then reattaches this fragment. Nothing
     * happens without a callback, and the layers step is skipped when the provider is null.
     */
    private void refreshEditor() {
        if (mCallback != null) {
            ImageListProvider provider = mCallback.getImageList();
            if (provider != null) {
                List<EditState> filters = provider.getFilters();
                mCallback.setLayers(filters);
            }
            mCallback.attachFragment(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that does not implement EditorCallback leaves mCallback null and the theme at
        // DEFAULT. This runs before onCreateView, so the layout choice there already sees the
        // theme.
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            mCallback = (EditorCallback) activity;
        }
        if (mCallback != null) {
            mTheme = mCallback.getColorMode();
        }
        if (mTheme == EditorCallback.ColorMode.WHITE) {
            mThemeColor = getResources().getColor(ColorRes.editor_white_text);
            mThemeBgColor = getResources().getColor(ColorRes.editor_white_background);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Any mode other than DEFAULT inflates the white layout, which is the one the tint helpers
        // and applyTheme then recolor.
        int layoutId = mTheme == EditorCallback.ColorMode.DEFAULT ? EditorLayouts.fragment_skin_beauty :
                EditorLayouts.fragment_skin_beauty_white;
        return layoutInflater.inflate(layoutId, viewGroup, false);
    }

    /**
     * The three tint helpers share one rule: in DEFAULT mode they return without touching the
     * view, and otherwise they set an SRC_ATOP color filter. Tabs use the selected tab color when
     * selected; buttons and images use the theme color when selected and the normal icon color
     * when not.
     */
    private void setTabTint(AppCompatImageView imageView, boolean selected) {
        if (mTheme == EditorCallback.ColorMode.DEFAULT) {
            return;
        }
        if (selected) {
            imageView.setColorFilter(getResources().getColor(ColorRes.editor_tab_selected), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setButtonTint(AppCompatImageButton imageButton, boolean selected) {
        if (mTheme == EditorCallback.ColorMode.DEFAULT) {
            return;
        }
        if (selected) {
            imageButton.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            imageButton.setColorFilter(getResources().getColor(ColorRes.editor_icon_normal), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void setImageTint(AppCompatImageView imageView, boolean selected) {
        if (mTheme == EditorCallback.ColorMode.DEFAULT) {
            return;
        }
        if (selected) {
            imageView.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(getResources().getColor(ColorRes.editor_icon_normal), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Tints both thumb and track with the theme color. Either drawable may be absent, so each is
     * checked for null.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(mThemeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Maps type onto the arrows: 2 disables only next, 1 disables only prev, 3 disables both, and
     * any other value enables both. The tint mirrors each enabled state.
     */
    private void updateButtonStates() {
        if (type == 2) {
            mNext.setEnabled(false);
            mPrew.setEnabled(true);
            setButtonTint(mNext, false);
            setButtonTint(mPrew, true);
        } else if (type == 1) {
            mNext.setEnabled(true);
            setButtonTint(mNext, true);
            mPrew.setEnabled(false);
            setButtonTint(mPrew, false);
        } else if (type == 3) {
            mPrew.setEnabled(false);
            mNext.setEnabled(false);
            setButtonTint(mPrew, false);
            setButtonTint(mNext, false);
        } else {
            mPrew.setEnabled(true);
            mNext.setEnabled(true);
            setButtonTint(mPrew, true);
            setButtonTint(mNext, true);
        }
    }

    /**
     * Dereferences every view without checks, so it must run after the lookups in onViewCreated.
     * It highlights the smooth tab and the auto toggle, matching the starting indicatorType of 0.
     */
    private void applyTheme() {
        if (mTheme == EditorCallback.ColorMode.DEFAULT) {
            return;
        }
        mSecondLayout.setBackgroundColor(mThemeBgColor);
        mSkinTitleView.setTextColor(mThemeColor);
        tintSeekBar(mWhiteBar);
        tintSeekBar(mSmoothSeekBar);
        mSkinSmoothLabel.setTextColor(mThemeColor);
        mSkinSmoothText.setTextColor(mThemeColor);
        mSkinWhiteText.setTextColor(mThemeColor);
        mSkinRosyText.setTextColor(mThemeColor);
        mSkinSmoothTitle.setTextColor(mThemeColor);
        mApplyEditing.setColorFilter(mThemeColor);
        mCancelEditing.setColorFilter(mThemeColor);
        mWhiteTitle.setTextColor(mThemeColor);

        setTabTint(mSmoothPanelSwitch, true);
        setTabTint(mBlurPanelSwitch, false);

        mPointSeekBar.setSelectColor(mThemeColor);
        mLayout.setBackgroundResource(EditorDrawables.white_panel_background);
        setImageTint(mPer, true);
        setImageTint(mNe, false);
    }

    /**
     * Stores progress into the shared rosy params, then makes sure the chain holds them once.
     * Because mRosyParams is never reassigned, the first call finds no equal pair and appends.
     * Later calls find the equal pair, locate it by identity and overwrite that slot, so the rosy
     * filter keeps its position.
     */
    private void applyRosy(float progress) {
        try {
            if (mProvider != null) {
                mRosyParams.setRosyValue((int) progress);
                mRosyParams.setRosyValue(progress);
                Pair<Class<? extends ImageFilter>, BaseParams> filterPair =
                        new Pair<Class<? extends ImageFilter>, BaseParams>(ImageFilterRosy.class, mRosyParams);

                boolean needAdd = true;
                int index = -1;
                if (mFilterInfoList.contains(filterPair)) {
                    needAdd = false;
                    for (int i = 0; i < mFilterInfoList.size(); ++i) {
                        if (mFilterInfoList.get(i).second == filterPair.second) {
                            index = i;
                            break;
                        }
                    }
                }

                if (index >= 0) {
                    mFilterInfoList.set(index, filterPair); // use new param
                }
                if (needAdd) {
                    mFilterInfoList.add(filterPair);
                }
                // Builds tasks for the whole chain, not only this filter, so earlier whiten and
                // blur settings stay applied.
                List<FilterTask> list = mProvider.buildImageList(mFilterInfoList, false);
                mCallback.setFilters(list);
            }
        } catch (Exception e) {
            // A failure while building or pushing is only logged, and the picture keeps its
            // previous filters.
            Log.w("SkinBeautyFragment", "Failed to apply rosy filter", e);
        }
    }

    /**
     * Follows the same flow as applyRosy for the whiten params, but also requires a callback
     * before anything changes.
     */
    private void applySkinWhiten(float progress) {
        try {
            if (mProvider != null && mCallback != null) {
                mSkinWhiteParams.setSkinWhitenValue((int) progress);
                mSkinWhiteParams.setSkinWhitenValue(progress);
                Pair<Class<? extends ImageFilter>, BaseParams> filterPair =
                        new Pair<Class<? extends ImageFilter>, BaseParams>(ImageFilterSkinWhiten.class, mSkinWhiteParams);

                boolean needAdd = true;
                int index = -1;
                if (mFilterInfoList.contains(filterPair)) {
                    needAdd = false;
                    for (int i = 0; i < mFilterInfoList.size(); ++i) {
                        if (mFilterInfoList.get(i).second == filterPair.second) {
                            index = i;
                            break;
                        }
                    }
                }

                if (index >= 0) {
                    mFilterInfoList.set(index, filterPair); // use new param
                }
                if (needAdd) {
                    mFilterInfoList.add(filterPair);
                }
                List<FilterTask> list = mProvider.buildImageList(mFilterInfoList, false);
                mCallback.setFilters(list);
            }
        } catch (Exception e) {
            Log.w("SkinBeautyFragment", "Failed to apply skin whiten filter", e);
        }
    }


    /**
     * Without arguments nothing changes and mBlurLevel keeps its field value of 80. With
     * arguments, a missing skinSmoothValue also yields 80. The smooth bar's listener is attached
     * only after this runs, so setting its progress here sends no blur center.
     */
    private void restoreSkinSmooth() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBlurLevel = bundle.getInt("skinSmoothValue", 80);
            mSkinSmoothText.setText((int) mBlurLevel + "");
            mSmoothSeekBar.setProgress((int) mBlurLevel);
        }
    }

    // Returns true when a filter of the same type is already in the list.
    private boolean unexist(Pair<Class<? extends ImageFilter>, ? extends BaseParams> filterParams) {
        // Matches by getName rather than by instance, so a newly built params object for the same
        // filter counts as present. Entries with null params are skipped.
        for (int i = 0; i < mFilterInfoList.size(); ++i) {
            BaseParams filter = mFilterInfoList.get(i).second;
            if (filter != null && filter.getName().equals(filterParams.second.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Toggle images looked up from skin_blur_auto and skin_blur_brush.
     */
    private AppCompatImageView mPer;
    private AppCompatImageView mNe;

    private BlurControl mBlurControl;

    /**
     * 0 while the auto toggle is active and 1 while the brush toggle is. onClick, onResume and the
     * blur tab all branch on it.
     */
    private int indicatorType = 0;
    /**
     * mBlurStrength becomes the point selection times 1.5, and mBlurLevel follows the smooth bar's
     * progress.
     */
    private float mBlurStrength = 15;
    private float mBlurLevel = 80;

    /**
     * Passed to applyBlur. It is cleared after the first auto-mode blur opened from the blur tab.
     */
    private boolean isFirst = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both skin bars report to this fragment: the rosy bar through IndicatorListener and the
        // whiten bar through SeekBar.OnSeekBarChangeListener.
        mRosyBar = view.findViewById(EditorIds.skin_rosy_seekbar);
        mRosyBar.setOnSeekChangeListener(this);
        mWhiteBar = view.findViewById(EditorIds.skin_white_seekbar);
        mWhiteBar.setOnSeekBarChangeListener(this);
        mSecondLayout = view.findViewById(EditorIds.skin_second_layout);
        mSkinTitleView = view.findViewById(EditorIds.skin_title);
        mSkinRosyText = view.findViewById(EditorIds.skin_rosy_text);
        mSkinSmoothTitle = view.findViewById(EditorIds.skin_smooth_title);
        mWhiteTitle = view.findViewById(EditorIds.skin_white_title);
        mSkinSmoothLabel = view.findViewById(EditorIds.skin_smooth_label);
        mSmoothSeekBar = view.findViewById(EditorIds.skin_smooth_seekbar);
        mSkinSmoothText = view.findViewById(EditorIds.skin_smooth_text);
        mSmoothPanelSwitch = view.findViewById(EditorIds.skin_smooth_switch);
        mBlurPanelSwitch = view.findViewById(EditorIds.skin_blur_switch);
        mSmoothPanelSwitch.setOnClickListener(this);
        mBlurPanelSwitch.setOnClickListener(this);
        mLayout = view.findViewById(EditorIds.skin_blur_tab_layout);
        mSmoothPanelSwitch.setSelected(true);

        mPer = view.findViewById(EditorIds.skin_blur_auto);
        mNe = view.findViewById(EditorIds.skin_blur_brush);
        mPer.setOnClickListener(this);
        mNe.setOnClickListener(this);
        mPointSeekBar = view.findViewById(EditorIds.skin_point_seekbar);
        mPointSeekBar.setPointSeekBar(this);
        mPrew = view.findViewById(EditorIds.skin_blur_prev);
        mPrew.setOnClickListener(this);
        mNext = view.findViewById(EditorIds.skin_blur_next);
        mNext.setOnClickListener(this);

        mSmoothPanel = view.findViewById(EditorIds.skin_smooth_panel);
        mSmoothA = view.findViewById(EditorIds.skin_smooth_a);
        mBlurPanel = view.findViewById(EditorIds.skin_blur_panel);
        mBlurA = view.findViewById(EditorIds.skin_blur_a);

        mSkinWhiteText = view.findViewById(EditorIds.skin_white_text);
        mApplyEditing = view.findViewById(EditorIds.skin_apply);
        mCancelEditing = view.findViewById(EditorIds.skin_cancel);


        mApplyEditing.setOnClickListener(this);
        mCancelEditing.setOnClickListener(this);

        // Provider and blur control are taken once here. Without a callback both stay null, and
        // the rosy, whiten and blur calls do nothing.
        if (mCallback != null) {
            mProvider = mCallback.getImageList();
        }
        if (mCallback != null) {
            mBlurControl = mCallback.getBlurControl();
        }

        mHandler = new FragmentHandler(this);

        // The starting strength of 37.5 is set directly rather than through onPointSelected, which
        // would compute the selection times 1.5.
        mPointSeekBar.setSelectPosition(2);

        mBlurStrength = 37.5f;

        if (mBlurControl != null) {
            mBlurControl.setBlurStrength(mBlurStrength);
        }

        // Needs the views found above, and runs before the smooth listener is attached below.
        restoreSkinSmooth();

        applyTheme();

        // Moving the bar only updates the label and mBlurLevel. The blur control gets the level
        // and the current point position once, when the touch ends.
        mSmoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSkinSmoothText.setText(progress + "");
                mBlurLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mBlurControl != null) {
                    mBlurControl.setBlurCenter((int) mBlurLevel,
                            mPointSeekBar.getSelectPosition());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == EditorIds.skin_cancel) {
            // Cancel: the blur is reset and the picture shows its history again, as the blur
            // panel's cancel does. Marks the edit as finished so onDestroyView does not do it again.
            alreadyUseFilter = true;
            if (mCallback != null) {
                if (mBlurControl != null) {
                    mBlurControl.resetBlur();
                }
                ImageListProvider provider = mCallback.getImageList();
                if (provider != null) {
                    List<EditState> filters = provider.getFilters();
                    mCallback.addLayers(filters);
                }
                mCallback.attachFragment(this);
            }
        } else if (id == EditorIds.skin_apply) {
            alreadyUseFilter = true;
            if (mBlurControl != null) {
                mBlurControl.setBlurPreview(true);
            }
            // apply: commits the edit to the history once its preview has been shown, as the blur
            // panel's hold does
            if(mHandler != null){
                // Message 1 reaches refreshEditor after one second. onDestroy removes it if the
                // fragment is destroyed first.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } else if (id == EditorIds.skin_smooth_switch) {
            // The two tab branches set the same four containers to opposite visibilities, so each
            // tab fully undoes the other. Switching to the smooth tab also turns the blur off.
            mSmoothPanelSwitch.setSelected(true);
            mBlurPanelSwitch.setSelected(false);

            setTabTint(mSmoothPanelSwitch, true);
            setTabTint(mBlurPanelSwitch, false);

            mSmoothPanel.setVisibility(View.GONE);
            mSmoothA.setVisibility(View.VISIBLE);
            mBlurPanel.setVisibility(View.VISIBLE);
            mBlurA.setVisibility(View.GONE);

            if (mBlurControl != null) {
                mBlurControl.setBlurEnabled(false);
            }
        } else if (id == EditorIds.skin_blur_switch) {
            // Reopening the blur tab restores whichever toggle indicatorType records. Auto hides
            // the point bar and arrows and applies mode 3; brush shows them, sets type 3 and
            // applies mode 1.
            if (indicatorType == 0) { // default show
                mPointSeekBar.setVisibility(View.INVISIBLE);
                mNext.setVisibility(View.GONE);
                mPrew.setVisibility(View.GONE);

                mPer.setSelected(true);
                mNe.setSelected(false);

                setImageTint(mPer, true);
                setImageTint(mNe, false);
                if (mBlurControl != null) {
                    mBlurControl.setBlurEnabled(false);
                    mBlurControl.applyBlur(mBlurryParams, 3, isFirst);
                }
                // isFirst is cleared only here, so opening the tab in brush mode passes the
                // current value on.
                isFirst = false;
            } else if (indicatorType == 1) { // ne show
                mPointSeekBar.setVisibility(View.VISIBLE);
                mNext.setVisibility(View.VISIBLE);
                mPrew.setVisibility(View.VISIBLE);


                mPer.setSelected(false);
                mNe.setSelected(true);

                setImageTint(mPer, false);
                setImageTint(mNe, true);
                type = 3;
                if (mBlurControl != null) {
                    mBlurControl.setBlurEnabled(true);
                    mBlurControl.applyBlur(mBlurryParams, 1, isFirst);
                }
            }
            mSmoothPanelSwitch.setSelected(false);
            mBlurPanelSwitch.setSelected(true);

            setTabTint(mSmoothPanelSwitch, false);
            setTabTint(mBlurPanelSwitch, true);

            mSmoothPanel.setVisibility(View.VISIBLE);
            mSmoothA.setVisibility(View.GONE);
            mBlurPanel.setVisibility(View.GONE);
            mBlurA.setVisibility(View.VISIBLE);
        } else if (id == EditorIds.skin_blur_auto) {
            // Acts only when switching away from brush, so repeated taps do not reapply the blur.
            if (indicatorType != 0) {
                indicatorType = 0;

                mPointSeekBar.setVisibility(View.INVISIBLE);
                mNext.setVisibility(View.GONE);
                mPrew.setVisibility(View.GONE);

                mPer.setSelected(true);
                mNe.setSelected(false);

                setImageTint(mPer, true);
                setImageTint(mNe, false);

                if (mBlurControl != null) {
                    mBlurControl.setBlurEnabled(false);
                    mBlurControl.applyBlur(mBlurryParams, 3, isFirst);
                }
            }
        } else if (id == EditorIds.skin_blur_brush) {
            // Acts only when switching away from auto. The radius of 50 is written into the
            // current blurry params before mode 1 is applied, and type 3 matches the arrows
            // disabled just above.
            if (indicatorType != 1) {
                indicatorType = 1;

                mPointSeekBar.setVisibility(View.VISIBLE);
                mNext.setVisibility(View.VISIBLE);
                mPrew.setVisibility(View.VISIBLE);

                mPer.setSelected(false);
                mNe.setSelected(true);

                setImageTint(mPer, false);
                setImageTint(mNe, true);
                mPrew.setEnabled(false);
                mNext.setEnabled(false);
                type = 3;
                if (mBlurControl != null) {
                    mBlurControl.setBlurEnabled(true);
                    mBlurryParams.setRadius(50);
                    mBlurControl.applyBlur(mBlurryParams, 1, isFirst);
                }
            }
        } else if (id == EditorIds.skin_blur_prev) {
            // Each arrow copies a value from the blur control into type and lets
            // updateButtonStates decide which arrows stay enabled. Without a blur control the
            // previous type is kept.
            if (mBlurControl != null) {
                type = mBlurControl.getBlurMode();
            }
            updateButtonStates();
        } else if (id == EditorIds.skin_blur_next) {
            if (mBlurControl != null) {
                type = mBlurControl.getBlurRadius();
            }
            updateButtonStates();
        }
    }

    @Override
    public void onBlurStyleChange(int current) {
        // The blur control reports its current style here, and the value goes through the same
        // arrow mapping.
        type = current;
        updateButtonStates();
    }

    @Override
    public void onBlurStyleSelect(ImageFilterBlurry.BlurryParams params) {
        // Adopts the chosen params as mBlurryParams, then replaces the chain entry whose params
        // have the same name, or appends when none does, so the blur keeps its slot in the chain.
        if (params != null && mCallback != null) {
            mBlurryParams = params;

            Pair<Class<? extends ImageFilter>, BaseParams> filterPair =
                    new Pair<Class<? extends ImageFilter>, BaseParams>(ImageFilterBlurry.class, mBlurryParams);

            boolean needAdd = true;
            int index = -1;
            if (unexist(filterPair)) {
                for (int i = 0; i < mFilterInfoList.size(); ++i) {
                    BaseParams oldParam = mFilterInfoList.get(i).second;
                    if (oldParam.getName().equals(filterPair.second.getName())) {
                        index = i;
                        break;
                    }
                }
            }

            if (index >= 0) {
                mFilterInfoList.set(index, filterPair); // use new param
                needAdd = false;
            }
            if (needAdd) {
                mFilterInfoList.add(filterPair);
            }

            List<FilterTask> filters = mProvider.buildImageList(mFilterInfoList, false);
            mCallback.setFilters(filters);
        }
    }

    @Override
    public void onSeekEvent(SeekBarEvent event) {
        // Rosy intensity is the negated progress divided by 15, so a progress of 30 gives -2.
        rosyValue = -event.progress / 15;
        applyRosy(rosyValue);

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
    }

    @Override
    public void onProgressChanged(IndicatorSeekBar indicatorSeekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Whitening uses half the progress while the label shows the raw value: 60 becomes 30.0,
        // shown as "60 ". Every change, whether from the user or from code, rebuilds the filter
        // chain.
        skinWhiteValue = progress / 2.0f;
        mSkinWhiteText.setText(progress + " ");
        applySkinWhiten(skinWhiteValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPointSelected(int progress) {
        // Each point selection is scaled by 1.5, so 10 gives 15, and is sent straight to the blur
        // control.
        mBlurStrength = progress * 1.5f;
        if (mBlurControl != null) {
            mBlurControl.setBlurStrength(mBlurStrength);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brush mode needs the blur enabled while visible, so it is turned back on here. Auto mode
        // leaves it off.
        if (mBlurControl != null && indicatorType == 1) {
            mBlurControl.setBlurEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turning the blur off first means no blur stays active once the panel's view is gone.
        if (mBlurControl != null) {
            mBlurControl.setBlurEnabled(false);
        }
        // Apply and cancel both set alreadyUseFilter. The picture therefore shows its history again
        // here only when the panel closes without either button.
        if (!alreadyUseFilter) {
            if (mCallback != null) {
                ImageListProvider provider = mCallback.getImageList();
                if (provider != null) {
                    List<EditState> filters = provider.getFilters();
                    mCallback.addLayers(filters);
                }
                mCallback.attachFragment(this);
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending message cannot keep a destroyed fragment alive. If
     * the fragment has been collected, the message is ignored. It is bound to the main looper, so
     * refreshEditor runs on the UI thread.
     */
    private static class FragmentHandler extends Handler {

        private final WeakReference<SkinBeautyFragment> mFragment;

        public FragmentHandler(SkinBeautyFragment fragment) {
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinBeautyFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // Only what 1, the delayed apply refresh, is handled.
            if (msg.what == 1) {
                fragment.refreshEditor();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops a queued apply refresh from running after
        // destruction.
        if(mHandler!= null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
