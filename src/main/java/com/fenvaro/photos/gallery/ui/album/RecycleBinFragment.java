/*
 * Lists recycle-bin media and lets the user recover or permanently delete a selection.
 * onMediaListCreated binds the themed views, and setupViews observes the view model's private data
 * list to fill the adapter, subtitle, hint and empty state. refreshData always asks for the
 * recycle-bin list. Clicks on the recover and delete rows either go straight to a system request
 * when storage is scoped, or open a themed confirmation dialog whose listeners call back through
 * the static accessors. The bottom bar follows the select controller, the two buttons are enabled
 * only for a non-zero selection, and select mode with its count survives through the saved-state
 * bundle.
 */
package com.fenvaro.photos.gallery.ui.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import app.gallery.event.SelectSizeChangeEvent;
import app.gallery.picker.viewmodel.HomeViewModel;
import app.res.R;
import app.storage.util.StoragePaths;

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.common.widget.CenteredDialog;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.List;

import net.fenvaro.android.xmlparser.u;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecycleBinFragment extends BaseMediaFragment<MediaItem> {
    /**
     * The view fields below are assigned in onMediaListCreated and used by later callbacks without
     * null checks, so those callbacks rely on it having run first.
     */
    private AppCompatTextView permanentlyDeleteHint;

    private LinearLayout bottomView;

    private View recoverButton;

    private View deleteButton;

    private LinearLayout recoverLayout;

    private LinearLayout deleteLayout;

    @NotNull
    public static final Factory factory = new Factory();
    /**
     * True from onSaveInstanceState until the next onStart; while it is true, onDestroy leaves the
     * shared list alone.
     */
    private boolean stateSaved;

    // Accessors for the listener and task classes of this package.
    public static final View deleteButtonOf(RecycleBinFragment fragment) {
        return fragment.deleteButton;
    }

    public static final TextView dialogTitleOf(RecycleBinFragment fragment) {
        return fragment.getDialogTitle();
    }

    public static final HomeViewModel mediaViewModelOf(RecycleBinFragment fragment) {
        return fragment.getMediaViewModel();
    }

    public static final View recoverButtonOf(RecycleBinFragment fragment) {
        return fragment.recoverButton;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cgallery_fragment_recyclebin;
    }

    @Override
    public void onMediaListCreated(@NotNull View view) {
        super.onMediaListCreated(view);
        // Page background picked by theme; the variable is reused below for the bottom bar color.
        int layoutColorRes = 0;
        if (isDarkTheme()) {
            layoutColorRes = R.color.dark_page_background;
        } else {
            layoutColorRes = R.color.light_page_background;
        }

       view.setBackgroundResource(layoutColorRes);

        // The casts below throw ClassCastException if the layout declares these ids with other
        // view types.
        View bottomBarView = view.findViewById(R.id.cgallery_recycleBin_bottomBar);
        bottomView = (LinearLayout) bottomBarView;
        layoutColorRes = 0;
        if (isDarkTheme()) {
            layoutColorRes = R.color.dark_bottom_bar_background;
        } else {
            layoutColorRes = R.color.light_bottom_bar_background;
        }

        bottomView.setBackgroundResource(layoutColorRes);
        View recoverView = view.findViewById(R.id.cgallery_recycleBin_recover);
        // The buttons only change their enabled state; clicks are taken on the enclosing layouts,
        // which onViewCreated wires up.
        recoverButton = recoverView;

        View deleteView = view.findViewById(R.id.cgallery_recycleBin_delete);
        deleteButton = deleteView;

        View recoverLayoutView = view.findViewById(R.id.layout_cgallery_recycleBin_recover);
        recoverLayout =  (LinearLayout) recoverLayoutView;

        View deleteLayoutView = view.findViewById(R.id.layout_cgallery_recycleBin_delete);
        deleteLayout = (LinearLayout) deleteLayoutView;

        View hintView = view.findViewById(R.id.cgallery_recycleBin_hint);
        permanentlyDeleteHint = (AppCompatTextView) hintView;

        View noPhotosView = view.findViewById(R.id.cgallery_no_photos_layout);
        // Hands the empty-state layout to the base class, whose getter setupViews later uses.
        setNoPhotosLayout ((RelativeLayout) noPhotosView);

        // Number of days shown in the recycle bin hint.
        String days = String.valueOf(StoragePaths.isScopedStorage() ? 30 : 15);
        // The day count is passed to the format as a String argument.
        permanentlyDeleteHint.setText(getString(R.string.cgallery_tips_recyclebinhint, new Object[]{days}));

        // The gift view is shown only when both checks pass, and it is bound to this fragment's
        // lifecycle before it becomes visible.
        if (net.fenvaro.android.xmlparser.y.d_2.m() && !u.q()) {
            GiftSwitchView giftSwitchView = view.findViewById(R.id.gift_view);
            giftSwitchView.attach(getLifecycle());
            giftSwitchView.setVisibility(View.VISIBLE);
            u.N(getActivity(), giftSwitchView);
        }

        // The select-count view comes from the base class and may be null, so its color is set
        // only when it is present.
        TextView selectCountView =  getSelectCountView();
        if (selectCountView != null) {
                selectCountView.setTextColor(ContextCompat.getColor(view.getContext(),isDarkTheme() ? R.color.dark_select_count_text : R.color.light_select_count_text));
        }

    }

    @Override
    public void hideSelectedController() {
        super.hideSelectedController();
        // The bottom bar with recover and delete is hidden and shown together with the base select
        // controller.
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void showSelectedController() {
        super.showSelectedController();
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupViews() {
        getMediaViewModel().getPrivateDataList().observe(getViewLifecycleOwner(), new Observer<List<? extends MediaItem>>() {
            @Override
            public final void onChanged(List<? extends MediaItem> list) {
                if (list != null) {
                    // The hint is made visible first and hidden again below when the list is
                    // empty.
                    permanentlyDeleteHint.setVisibility(View.VISIBLE);
                    getMediaAdapter().setItems(list);
                    int imageSize = 0;
                    int videoSize = 0;

                    for (MediaItem item : list) {
                        if (item instanceof ImageItem) {
                            ++imageSize;
                        } else if (item instanceof VideoItem) {
                            ++videoSize;
                        }
                    }

                    getMediaAdapter().setImageCount(imageSize);
                    getMediaAdapter().setVideoCount(videoSize);
                    String subTitle;
                    // Example: 0 images and 3 videos choose the videos string with 3; 2 and 3
                    // choose the combined string.
                    if (imageSize != 0 && videoSize == 0) {
                        subTitle = getString(R.string.cgallery_album_tips_images, imageSize);
                        setSubTitle(subTitle);
                    } else if (imageSize == 0 && videoSize != 0) {
                        subTitle = getString(R.string.cgallery_album_tips_videos, videoSize);
                        setSubTitle(subTitle);
                    } else {
                        subTitle = getString(R.string.cgallery_tips_imagesandvideos, imageSize,  videoSize);
                        setSubTitle(subTitle);
                    }
                }

                // Null and empty lists share the empty state: the hint is hidden, the empty layout
                // is shown and the subtitle is forced to the combined string with 0 and 0. For an
                // empty list this overwrites the subtitle set above.
                if (list == null || list.isEmpty()) {
                    permanentlyDeleteHint.setVisibility(View.GONE);
                    getNoPhotosLayout().setVisibility(View.VISIBLE);
                    String subTitle = getString(R.string.cgallery_tips_imagesandvideos, 0, 0);
                    setSubTitle(subTitle);
                } else {
                    getNoPhotosLayout().setVisibility(View.GONE);
                    permanentlyDeleteHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super. onDestroy();
        // Runs after super.onDestroy; the list is reset only when no state was saved since the
        // last onStart.
        if (!stateSaved) {
            getMediaViewModel().getPrivateDataList().setValue(null);
        }
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super. onViewCreated(view, savedInstanceState);
        // Clicks are taken on the whole recover and delete rows and routed to onClick by id; these
        // fields must already be set by onMediaListCreated.
        recoverLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        String title = getString(R.string.cgallery_action_recyclebin);
        setTitle(title);
        // Runs after the views exist, because it touches bottomView and posts to it.
        restoreSelectState(savedInstanceState);
    }

    @Override
    public void refreshData() {
        // Always requests the recycle-bin list with argument 0.
        getMediaViewModel().loadRecyclerBinList(0);
    }

    @Override
    public void onClick(@Nullable View view) {
        // super.onClick runs first for every click, so base-class handling happens before the
        // recycle-bin ids are checked.
        super.onClick(view);
        if(view != null){
            int id = view.getId();
            if (id == R.id.layout_cgallery_recycleBin_recover) {
                // On scoped storage the selection goes to requestMediaTrash as URIs, and no
                // confirmation dialog is built here.
                if (StoragePaths.isScopedStorage()) {
                    requestMediaTrash(toUriList(getSelectedMediaItems()));
                } else {
                    // Without a context no dialog is shown and the click does nothing more.
                    Context ctx =  getContext();
                    if (ctx != null) {
                        int dialogThemeRes = isDarkTheme() ? R.style.dark_dialog_theme : R.style.light_dialog_theme;
                        CenteredDialog dialog = new CenteredDialog(ctx, dialogThemeRes);
                        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.cgallery_confirm_dialog, null);
                        dialogView.setBackgroundResource(isDarkTheme() ? R.drawable.dark_recover_dialog_background : R.drawable.light_recover_dialog_background);
                        View title = dialogView.findViewById(R.id.title);

                        ((TextView) title).setTextColor(ContextCompat.getColor(ctx, isDarkTheme() ? R.color.dark_recover_dialog_title : R.color.light_recover_dialog_title));
                        int contentColor = ContextCompat.getColor(ctx, isDarkTheme() ? R.color.dark_recover_dialog_content : R.color.light_recover_dialog_content);
                        View contentView = dialogView.findViewById(R.id.content);
                        ((AppCompatTextView) contentView).setTextColor(contentColor);
                        View confirmView = dialogView.findViewById(R.id.confirm);
                        ((TextView) confirmView).setOnClickListener(new RecoverConfirmListener(dialog, this));
                        dialogView.findViewById(R.id.cancel).setOnClickListener(new CancelRecoverListener(dialog));
                        dialog.setContentView(dialogView);
                        dialog.show();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                // Clearing the window background leaves the inflated view's themed
                                // drawable as the only visible background.
                                decorView.setBackgroundResource(0);
                            }
                        }
                    }
                }
            } else if (id == R.id.layout_cgallery_recycleBin_delete) {
                List<MediaItem> items = getSelectedMediaItems();
                if (StoragePaths.isScopedStorage()) {
                    // Pending items are replaced, not appended, so they hold exactly the items of
                    // this request.
                    getPendingItems().clear();
                    getPendingItems().addAll(items);
                    // The URIs come from the same items list stored as pending, so both describe
                    // one selection.
                    requestDelete(toUriList(items), 16);
                } else {
                    Context ctx =  getContext();
                    if (ctx != null) {
                        int dialogThemeRes = isDarkTheme() ? R.style.dark_dialog_theme : R.style.light_dialog_theme;
                        CenteredDialog dialog = new CenteredDialog(ctx, dialogThemeRes);
                        View dialogView = LayoutInflater.from(ctx).inflate(R.layout.cgallery_delete_dialog, null);
                        dialogView.setBackgroundResource(isDarkTheme() ? R.drawable.dark_delete_dialog_background : R.drawable.light_delete_dialog_background);
                        View title = dialogView.findViewById(R.id.title);

                        ((TextView) title).setTextColor(ContextCompat.getColor(ctx, isDarkTheme() ? R.color.dark_delete_dialog_title : R.color.light_delete_dialog_title));
                        int contentColor = ContextCompat.getColor(ctx, isDarkTheme() ? R.color.dark_delete_dialog_content : R.color.light_delete_dialog_content);
                        View contentView = dialogView.findViewById(R.id.content);
                        TextView content = (TextView) contentView;
                        ((AppCompatTextView) content).setTextColor(contentColor);
                        // Example: three selected items format the message with 3; the same
                        // captured list goes to DeleteConfirmListener.
                        String subTitle = getString(R.string.cgallery_tips_delete_files, new Object[]{items.size()});
                        content.setText(subTitle);
                        View confirmView = dialogView.findViewById(R.id.confirm);
                        ((TextView) confirmView).setOnClickListener(new DeleteConfirmListener(dialog, items, this));
                        dialogView.findViewById(R.id.cancel).setOnClickListener(new CancelDeleteListener(dialog));
                        dialog.setContentView(dialogView);
                        dialog.show();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                decorView.setBackgroundResource(0);
                            }
                        }

                    }
                }

            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
        // The selection is saved only in select mode; otherwise no keys are written and
        // restoreSelectState reads false.
        if (getMediaAdapter().isSelectMode()) {
            // Keys are prefixed with the class's simple name, for example
            // RecycleBinFragmentkey-select-count.
            String keyInSelectMode = this.getClass().getSimpleName() + "key-in-select-mode";
            String keySelectCount = this.getClass().getSimpleName() + "key-select-count";
            outState.putBoolean(keyInSelectMode, true);
            outState.putInt(keySelectCount, getSelectedCount());
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onSelectCountChange(@NotNull SelectSizeChangeEvent selectSizeChangeEvent) {
       // EventBus delivers this on the main thread. Both buttons are enabled exactly when the
       // reported size is non-zero: 0 disables both, and 2 enables both.
       deleteButton.setEnabled(selectSizeChangeEvent.getSize() != 0);
       recoverButton.setEnabled(selectSizeChangeEvent.getSize() != 0);
    }

    private final void restoreSelectState( Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String keyInSelectMode =  this.getClass().getSimpleName() + "key-in-select-mode";
            // getBoolean returns false when the key is missing, so a bundle saved outside select
            // mode restores nothing.
            boolean inSelectMode = savedInstanceState.getBoolean(keyInSelectMode);
            if (inSelectMode) {
                String keySelectCount = this.getClass().getSimpleName() + "key-select-count";
                int selectCount = savedInstanceState.getInt(keySelectCount, 0);

                    // The bar is shown at once while the button state is deferred; a saved count
                    // of 0 leaves both buttons disabled.
                    bottomView.setVisibility(View.VISIBLE);

                    // post queues the task on the view's main-thread queue, so the buttons are set
                    // after the current lifecycle callback returns.
                    bottomView.post(new SetButtonsEnabledTask(selectCount,  this));
            }
        }
    }

    public static final class Factory {
        private Factory() {
        }

        @NotNull
        public final  RecycleBinFragment newInstance() {
            // No arguments are needed; refreshData always loads the recycle-bin list.
            return new RecycleBinFragment();
        }
    }
}
