/*
 * Inflates the bar layout, finds the action icons and the wrapper layouts around them, and listens
 * for clicks on the wrappers only. The host calls setCallback or the setters first, then
 * setMediaItem for each item shown. Until an item is set, onClick and showMoreMenu do nothing.
 * Wrapper clicks go through onClick to the callback, except the overflow wrapper, which builds a
 * PopupMenu in showMoreMenu whose picks come back through onMenuItemClick. One menu pick opens a
 * confirmation dialog and reaches the callback only from its confirm button, and the menu's
 * contents depend on mIsSimpleMode, mContainPrivate, mDataSourceSize and mSlideController as they
 * stand when it opens.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import app.gallery.datasync.Settings2;
import app.prefs.AppPreferences;
import app.storage.util.StoragePaths;
import app.res.ColorResourceIds;
import app.gallery.common.core.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;
import app.res.StringResourceIds;
import app.util.ThemeManager;

import com.fenvaro.photos.gallery.common.ui.detail.SlideshowController;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bottom action bar of the detail screen; it swaps its button set by the item's private and recycled
 * flags and forwards every action to a single callback.
 */
public final class BottomControlBar extends LinearLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Receiver of all bar, menu and dialog actions; every dispatch checks it for null, so while
     * none is set clicks are dropped without error.
     */
    @Nullable
    private BottomBarClickCallback mBottomBarClickCallback;
    /**
     * Item now shown; it picks the visible buttons, the favorite icon's selection and the overflow
     * menu's contents, and while it is null all click handling stops early.
     */
    @Nullable
    private MediaItem mMediaItem;
    /**
     * When set, its canSlide result replaces the size-based slideshow visibility in the overflow
     * menu.
     */
    @Nullable
    private SlideshowController mSlideController;
    /**
     * Starts as true in the constructor; when false, the move-to-private menu entry is hidden.
     */
    private boolean mContainPrivate;
    /**
     * When true, the move-to-private menu entry is hidden, whatever mContainPrivate holds.
     */
    private boolean mIsSimpleMode;
    /**
     * Size of the host's data source; the slideshow entry needs at least 2, so a one-item source
     * hides it unless a slideshow controller says otherwise.
     */
    private int mDataSourceSize;

    /**
     * Inner icon views, kept for their enabled and selected state; click listeners are not
     * attached to these.
     */
    private final View shareView;
    private final View editView;
    private final View favoriteView;
    private final View deleteView;
    private final View recoveryView;
    private final View decryptionView;
    private final View moreView;

    /**
     * Clickable wrappers around the icons; onClick matches on these ids, and the three layout
     * methods switch their visibility.
     */
    private final LinearLayout layoutShare;
    private final LinearLayout layoutEdit;
    private final LinearLayout layoutFavorite;
    private final LinearLayout layoutDelete;
    private final LinearLayout layoutRecovery;
    private final LinearLayout layoutDecryption;

    private final LinearLayout layoutMore;

    @Nullable
    public final BottomBarClickCallback getMBottomBarClickCallback() {
        return this.mBottomBarClickCallback;
    }

    public final boolean getMContainPrivate() {
        return this.mContainPrivate;
    }

    public final int getMDataSourceSize() {
        return this.mDataSourceSize;
    }

    public final boolean getMIsSimpleMode() {
        return this.mIsSimpleMode;
    }

    @Nullable
    public final SlideshowController getMSlideController() {
        return this.mSlideController;
    }

    @Nullable
    public final MediaItem getMediaItem() {
        return this.mMediaItem;
    }

    public BottomControlBar(@NotNull Context context) {
        this(context, null, 0);
    }

    public BottomControlBar(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Inflating with attachToRoot true puts the layout's children straight into this LinearLayout,
     * so the lookups below find them; the casts require each wrapper id to be a LinearLayout in
     * that layout.
     */
    public BottomControlBar(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mContainPrivate = true;
        LayoutInflater.from(context).inflate(LayoutRes.bottom_control_bar, this, true);
        this.shareView = findViewById(IdRes.cgallery_detail_share);

        // Enabling is posted rather than done inline, so it runs on a later main-thread pass after
        // the view is attached, not during construction; the favorite and delete icons below get
        // the same treatment.
        this.shareView.post(new Runnable() {
            @Override
            public final void run() {
                BottomControlBar.getShareView(BottomControlBar.this).setEnabled(true);
            }
        });

        this.editView = findViewById(IdRes.cgallery_detail_edit);
        this.favoriteView = findViewById(IdRes.cgallery_detail_favorite);

        this.favoriteView.post(new Runnable() {
            @Override
            public final void run() {
                BottomControlBar.getFavoriteView(BottomControlBar.this).setEnabled(true);
            }
        });

        this.deleteView = findViewById(IdRes.cgallery_detail_delete);

        this.deleteView.post(new Runnable() {
            @Override
            public final void run() {
                BottomControlBar.getDeleteView(BottomControlBar.this).setEnabled(true);
            }
        });

        View view = findViewById(IdRes.cgallery_detail_recovery);
        this.recoveryView = view;
        view = findViewById(IdRes.cgallery_detail_decryption);
        this.decryptionView = view;
        view = findViewById(IdRes.cgallery_detail_more);
        this.moreView = view;
        view = findViewById(IdRes.layout_cgallery_detail_share);
        this.layoutShare = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_edit);
        this.layoutEdit = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_favorite);
        this.layoutFavorite = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_delete);
        this.layoutDelete = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_recovery);
        this.layoutRecovery = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_decryption);
        this.layoutDecryption = (LinearLayout)view;
        view = findViewById(IdRes.layout_cgallery_detail_more);
        this.layoutMore = (LinearLayout)view;
        // All seven wrappers share this one listener, and onClick tells them apart by view id.
        this.layoutShare.setOnClickListener(this);
        this.layoutEdit.setOnClickListener(this);
        this.layoutFavorite.setOnClickListener(this);
        this.layoutDelete.setOnClickListener(this);
        this.layoutRecovery.setOnClickListener(this);
        this.layoutDecryption.setOnClickListener(this);

        this.layoutMore.setOnClickListener(this);
    }

    /**
     * Default set for ordinary items: every button except recovery and decryption.
     */
    private final void showNormalLayout() {
        this.layoutShare.setVisibility(View.VISIBLE);
        this.layoutFavorite.setVisibility(View.VISIBLE);
        this.layoutEdit.setVisibility(View.VISIBLE);
        this.layoutDelete.setVisibility(View.VISIBLE);
        this.layoutRecovery.setVisibility(View.GONE);
        this.layoutDecryption.setVisibility(View.GONE);
        this.layoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * Private items keep only delete, decryption and the overflow wrapper.
     */
    private final void showDecryptionLayout() {
        this.layoutShare.setVisibility(View.GONE);
        this.layoutFavorite.setVisibility(View.GONE);
        this.layoutEdit.setVisibility(View.GONE);
        this.layoutDelete.setVisibility(View.VISIBLE);
        this.layoutRecovery.setVisibility(View.GONE);
        this.layoutDecryption.setVisibility(View.VISIBLE);
        this.layoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * Recycled items get delete and recover only, with no overflow menu.
     */
    private final void showRecoveryLayout() {
        this.layoutShare.setVisibility(View.GONE);
        this.layoutFavorite.setVisibility(View.GONE);
        this.layoutEdit.setVisibility(View.GONE);
        this.layoutDelete.setVisibility(View.VISIBLE);
        this.layoutRecovery.setVisibility(View.VISIBLE);
        this.layoutDecryption.setVisibility(View.GONE);
        this.layoutMore.setVisibility(View.GONE);
    }

    /**
     * Sets the receiver and the data-source size in one call; the size feeds the slideshow check
     * in showMoreMenu.
     */
    public final void setCallback(@NotNull BottomBarClickCallback callback, int data_size) {
        this.mBottomBarClickCallback = callback;
        this.mDataSourceSize = data_size;
    }

    /**
     * Builds a new PopupMenu anchored on the given view each time, so its visibility rules use the
     * field values current at that moment. It returns without showing anything if no item is set
     * or the context is null.
     */
    public final void showMoreMenu(@NotNull View view) {
        MediaItem mediaItem = this.mMediaItem;
        if (mediaItem != null) {
            Context getContext = getContext();
            if (getContext != null) {

                // The popup theme follows the night-mode flag, so the menu is styled like the rest
                // of the screen.
                boolean isNightMode = ThemeManager.factory.getOrCreate(getContext).isNightMode();
                int res = isNightMode ? StringResourceIds.PopupMenu_Dark : StringResourceIds.PopupMenu_Light;
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext, res);
                PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, view);
                Menu menu;
                // Recycled or private items get the limited menu and skip the video, private and
                // editor filters below.
                if (mediaItem.getRecycledFlag() || mediaItem.getPrivateFlag()) {
                    popupMenu.inflate(ColorResourceIds.menu_detail_more_limited);
                    menu = popupMenu.getMenu();

                } else {
                    // The full menu is trimmed for ordinary items by media type, mode flags and a
                    // settings value.
                    popupMenu.inflate(ColorResourceIds.menu_detail_more);
                    menu = popupMenu.getMenu();
                    // Video items lose the wallpaper and print entries.
                    if (mediaItem instanceof VideoItem) {
                        MenuItem findItem = menu.findItem(IdRes.cgallery_detail_action_setAsWallpaper);
                        findItem.setVisible(false);
                        findItem = menu.findItem(IdRes.cgallery_detail_action_print);
                        findItem.setVisible(false);
                    }
                    // Example: simple mode on with mContainPrivate true still hides
                    // move-to-private, because either condition alone is enough.
                    if (mIsSimpleMode || !mContainPrivate) {
                        MenuItem moveToPrivateItem = menu.findItem(IdRes.cgallery_detail_action_move2Private);
                        moveToPrivateItem.setVisible(false);
                    }

                    // The editor entry is hidden only when getMaxRetries returns exactly 2; any
                    // other value leaves it visible.
                    if (Settings2.companion.getMaxRetries() == 2) {
                        MenuItem editorItem = menu.findItem(IdRes.cgallery_detail_action_more_editor);
                        editorItem.setVisible(false);
                    }
                }
                // Info and slideshow are dereferenced without a null check after either branch, so
                // both menu resources must contain those ids or this throws.
                MenuItem findItem = menu.findItem(IdRes.cgallery_detail_action_info);
                findItem.setVisible(true);
                // When the item already has a description, the rename entry is retitled to edit
                // description; rename alone is null-checked, so a menu without it is tolerated.
                if (!TextUtils.isEmpty(mediaItem.getDescription())) {
                    MenuItem renameItem = menu.findItem(IdRes.cgallery_detail_action_rename);
                    if (renameItem != null) {
                        renameItem.setTitle(StringRes.edit_description);
                    }
                }
                findItem = menu.findItem(IdRes.cgallery_detail_action_slideShow);
                // Example: mDataSourceSize 1 hides slideshow and 2 shows it; this is only the
                // fallback used when no controller is set.
                findItem.setVisible(mDataSourceSize >= 2);
                SlideshowController slideshowController = mSlideController;
                // A controller, when present, decides alone: canSlide true shows the entry even
                // for a one-item source, and false hides it even for a large one.
                if (slideshowController != null) {
                    findItem = menu.findItem(IdRes.cgallery_detail_action_slideShow);
                    findItem.setVisible(slideshowController.canSlide());
                }
                popupMenu.show();
                // The listener is attached right after show, which still comes before any tap can
                // reach the menu.
                popupMenu.setOnMenuItemClickListener(this);
            }
        }
    }

    @Override
    public void onClick(@Nullable View view) {
        if (view != null) {
            MediaItem mediaItem = this.mMediaItem;
            if (mediaItem != null) {
                ThemeManager.ThemeManagerFactory factory = ThemeManager.factory;
                Context context = view.getContext();
                factory.getOrCreate(context).isNightMode();
                int viewId = view.getId();

                BottomBarClickCallback callback;

                if (viewId == IdRes.layout_cgallery_detail_share) {
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onShare();

                    }
                } else if (viewId == IdRes.layout_cgallery_detail_edit) {
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onEdit();
                    }
                } else if (viewId == IdRes.layout_cgallery_detail_favorite) {
                    // The icon is set to the opposite of the item's current flag before the
                    // callback runs, so the bar shows the new state at once. The item itself is
                    // not changed here, and the next setMediaItem sets the icon from isFavorite
                    // again.
                    boolean favorite = !mediaItem.isFavorite();
                    favoriteView.setSelected(favorite);
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onFavorite();
                    }
                } else if (viewId == IdRes.layout_cgallery_detail_delete) {
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onDelete();
                    }
                } else if (viewId == IdRes.layout_cgallery_detail_recovery) {
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onRecover();
                    }
                } else if (viewId == IdRes.layout_cgallery_detail_decryption) {
                    callback = this.mBottomBarClickCallback;
                    if (callback != null) {
                        callback.onDecrypt();
                    }
                } else if (viewId == IdRes.layout_cgallery_detail_more) {
                    // The tapped wrapper becomes the popup's anchor.
                    showMoreMenu(view);
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(@Nullable MenuItem menuItem) {
        int itemId;
        // The id is boxed so that a null menu item can be told apart; null fails every equality
        // test below.
        Integer num = null;
        if (menuItem != null) {
            itemId = menuItem.getItemId();
            num = itemId;
        }
        itemId = IdRes.cgallery_detail_action_menu;
        BottomBarClickCallback callback;

        // Each failed test moves one level deeper, and each id's action sits in the else branch
        // that pairs with its test. So the menu id maps to onMenuAction at the bottom, the private
        // id to onMoveToPrivate directly, and move-to-private to the confirmation dialog rather
        // than to onMoveToPrivate.
        if (num == null || num.intValue() != itemId) {
            itemId = IdRes.cgallery_detail_action_private;
            if (num == null || num.intValue() != itemId) {
                itemId = IdRes.cgallery_detail_action_move2Private;
                if (num == null || num.intValue() != itemId) {
                    itemId = IdRes.cgallery_detail_action_setAsWallpaper;
                    if (num == null || num.intValue() != itemId) {
                        itemId = IdRes.cgallery_detail_action_slideShow;
                        if (num == null || num.intValue() != itemId) {
                            itemId = IdRes.cgallery_detail_action_setAs;
                            if (num == null || num.intValue() != itemId) {
                                itemId = IdRes.cgallery_detail_action_rename;
                                if (num == null || num.intValue() != itemId) {
                                    itemId = IdRes.cgallery_detail_action_more_editor;
                                    if (num == null || num.intValue() != itemId) {
                                        itemId = IdRes.cgallery_detail_action_print;
                                        if (num == null || num.intValue() != itemId) {
                                            itemId = IdRes.cgallery_detail_action_move_out;
                                            if (num == null || num.intValue() != itemId) {
                                                itemId = IdRes.cgallery_detail_action_info;
                                                // Info is the only id tested for a match; any id
                                                // that reaches this point without matching is
                                                // dropped.
                                                if (num != null && num.intValue() == itemId) {
                                                    callback = this.mBottomBarClickCallback;
                                                    if (callback != null) {
                                                        callback.onInfo();
                                                    }
                                                }
                                            } else {
                                                callback = this.mBottomBarClickCallback;
                                                if (callback != null) {
                                                    callback.onMoveOut();
                                                }
                                            }
                                        } else {
                                            callback = this.mBottomBarClickCallback;
                                            if (callback != null) {
                                                callback.onPrint();
                                            }
                                        }
                                    } else {
                                        callback = this.mBottomBarClickCallback;
                                        if (callback != null) {
                                            callback.onMoreEditor();
                                        }
                                    }
                                } else {
                                    callback = this.mBottomBarClickCallback;
                                    if (callback != null) {
                                        callback.onRename();
                                    }
                                }
                            } else {
                                callback = this.mBottomBarClickCallback;
                                if (callback != null) {
                                    callback.onSetAs();
                                }
                            }
                        } else {
                            callback = this.mBottomBarClickCallback;
                            if (callback != null) {
                                callback.onSlideShow();
                            }
                        }
                    } else {
                        callback = this.mBottomBarClickCallback;
                        if (callback != null) {
                            callback.onSetAsWallpaper();
                        }
                    }
                } else {
                    // Ask for confirmation before handing the action to the callback.
                    ThemeManager.ThemeManagerFactory factory = ThemeManager.factory;
                    // The dialog theme, background drawable, title colour and content colour all
                    // follow the night-mode flag read here.
                    Context context = getContext();
                    boolean isNightMode = factory.getOrCreate(context).isNightMode();
                    Context dialogContext = getContext();
                    int res = isNightMode ? StringResourceIds.Dialog_Dark : StringResourceIds.Dialog_Light;
                    CenteredDialog dialog = new CenteredDialog(dialogContext, res);
                    View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialog_move_to_private, null);
                    view.setBackgroundResource(isNightMode ? DrawableRes.dialog_bg_dark : DrawableRes.dialog_bg_light);
                    TextView titleView = (TextView)view.findViewById(IdRes.title);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), isNightMode ? ResourceIds.dialog_title_dark : ResourceIds.dialog_title_light));
                    int contentColor = ContextCompat.getColor(getContext(), isNightMode ? ResourceIds.dialog_content_dark : ResourceIds.dialog_content_light);
                    AppCompatTextView contentView = (AppCompatTextView)view.findViewById(IdRes.content);
                    contentView.setTextColor(contentColor);
                    // Under scoped storage, when no private password is stored, the dialog
                    // switches to the no-password title and content and puts an icon to the left
                    // of the title.
                    if (StoragePaths.INSTANCE.isScopedStorage()) {
                        AppPreferences.InstanceProvider instanceProvider = AppPreferences.Companion;
                        if (instanceProvider.getInstance(getContext()).getPrivatePassword() == null) {
                            contentView.setText(StringRes.private_no_password_content);
                            titleView.setText(StringRes.private_no_password_title);
                            Drawable drawable = ContextCompat.getDrawable(getContext(), DrawableRes.ic_private_title);
                            if (drawable != null) {
                                // setCompoundDrawables draws nothing without explicit bounds;
                                // these are 52 by 52 raw pixels, with no density scaling.
                                drawable.setBounds(new Rect(0, 0, 52, 52));
                            }
                            titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(DimenRes.dialog_title_drawable_padding));
                            titleView.setCompoundDrawables(drawable, null, null, null);
                        }
                    }
                    TextView confirmView = (TextView)view.findViewById(IdRes.confirm);
                    // Confirm dismisses the dialog first, then calls onConfirm; in this class that
                    // button is the only path to onConfirm.
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            dialog.dismiss();
                            BottomBarClickCallback confirmCallback = BottomControlBar.this.getMBottomBarClickCallback();
                            if (confirmCallback != null) {
                                confirmCallback.onConfirm();
                            }
                        }
                    });

                    // Cancel only dismisses the dialog and makes no callback.
                    view.findViewById(IdRes.cancel).setOnClickListener(new DismissClickListener(dialog));
                    dialog.setContentView(view);
                    dialog.show();
                    // Clearing the window's decor background leaves the inflated view's own
                    // background as the only one drawn behind the content.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            decorView.setBackgroundResource(0);
                        }
                    }
                }
            } else {
                callback = this.mBottomBarClickCallback;
                if (callback != null) {
                    callback.onMoveToPrivate();
                }
            }
        } else {
            callback = this.mBottomBarClickCallback;
            if (callback != null) {
                callback.onMenuAction();
            }
        }
        return false;
    }

    public final void setMBottomBarClickCallback(@Nullable BottomBarClickCallback bottomBarClickCallback) {
        this.mBottomBarClickCallback = bottomBarClickCallback;
    }

    /**
     * Read only when the overflow menu is built, so a change affects the next menu opened, not one
     * already showing; the other menu-related setters below behave the same way.
     */
    public final void setMContainPrivate(boolean z) {
        this.mContainPrivate = z;
    }

    public final void setMDataSourceSize(int i) {
        this.mDataSourceSize = i;
    }

    public final void setMIsSimpleMode(boolean z) {
        this.mIsSimpleMode = z;
    }

    public final void setMSlideController(@Nullable SlideshowController slideshowController) {
        this.mSlideController = slideshowController;
    }

    /**
     * Private is tested before recycled, so an item with both flags gets the decryption layout. A
     * null item clears mMediaItem but leaves the current buttons and the favorite state as they
     * were.
     */
    public final void setMediaItem(@Nullable MediaItem mediaItem) {
        this.mMediaItem = mediaItem;
        if (mediaItem != null) {
            this.favoriteView.setSelected(mediaItem.isFavorite());
            if (mediaItem.getPrivateFlag()) {
                showDecryptionLayout();
            } else if (mediaItem.getRecycledFlag()) {
                showRecoveryLayout();
            } else {
                showNormalLayout();
            }
        }
    }

    /**
     * Static accessors that the constructor's posted runnables use to reach the icons.
     */
    public static final View getShareView(BottomControlBar bottomControlBar) {
        return bottomControlBar.shareView;
    }

    public static final View getFavoriteView(BottomControlBar bottomControlBar) {
        return bottomControlBar.favoriteView;
    }

    public static final View getDeleteView(BottomControlBar bottomControlBar) {
        return bottomControlBar.deleteView;
    }

    /**
     * Bar buttons call onShare, onEdit, onFavorite, onDelete, onRecover and onDecrypt, and
     * overflow picks call the rest. onConfirm is the one exception: only the move-to-private
     * dialog's confirm button calls it.
     */
    public interface BottomBarClickCallback {
        void onConfirm();

        void onDecrypt();

        void onDelete();

        void onEdit();

        void onFavorite();

        void onInfo();

        void onMenuAction();

        void onMoreEditor();

        void onMoveOut();

        void onMoveToPrivate();

        void onPrint();

        void onRecover();

        void onRename();

        void onSetAs();

        void onSetAsWallpaper();

        void onShare();

        void onSlideShow();
    }
}
