/*
 * A bottom action bar for selected media with delete, edit, share, rename, favorite and more
 * buttons, each a layout paired with a text view that are enabled and selected together. The owner
 * pushes state in: updateForSelection sets enabled and favorite states from the chosen items,
 * updateForCount sets rename and delete from a count, and setRenameMode or setMIsSimpleMode choose
 * which buttons are shown. Clicks go to one listener that forwards them to an optional
 * ActionCallback, and the favorite button also flips its own selected state. Hiding the view with
 * GONE disables delete, share and edit until the owner enables them again.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import com.photo.gallery.common.lib.R;
import app.util.ThemeManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectedControllerView extends LinearLayout implements View.OnClickListener{
    private final LinearLayout deleteLayout;
    private final LinearLayout editLayout;
    private final LinearLayout shareLayout;
    private final LinearLayout renameLayout;
    private final LinearLayout favoriteLayout;
    private final LinearLayout moreLayout;
    private final View deleteText;
    private final View editText;
    private final View shareText;
    private final View renameText;

    private final View favoriteText;
    private final View moreText;
    /**
     * True when every item of the last non-empty selection is a favorite; it starts true and each
     * handled favorite click flips it.
     */
    private boolean favoriteSelected;
    /**
     * Set only at the end of the constructor, so onVisibilityChanged does not touch the view
     * fields before they are assigned.
     */
    private boolean initialized;
    @Nullable
    private SelectedControllerView.ActionCallback callback;
    private boolean simpleMode;

    @Nullable
    public final SelectedControllerView.ActionCallback getMCallback() {
        return this.callback;
    }

    public final void setMCallback(@Nullable SelectedControllerView.ActionCallback callback) {
        this.callback = callback;
    }

    public final boolean getMIsSimpleMode() {
        return this.simpleMode;
    }

    /**
     * Only shows or hides edit; setRenameMode(false) makes edit visible again, so simple mode's
     * hiding holds only if it is set after that call.
     */
    public final void setMIsSimpleMode(boolean value) {
        this.simpleMode = value;
        if (this.simpleMode) {
            this.editLayout.setVisibility(View.GONE);
        } else {
            this.editLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rename mode keeps rename and delete, which this method never touches; leaving it shows
     * share, edit, favorite and more and hides rename.
     */
    public final void setRenameMode(boolean rename) {
        if (rename) {
            this.shareLayout.setVisibility(View.GONE);
            this.renameLayout.setVisibility(View.VISIBLE);
            this.editLayout.setVisibility(View.GONE);
            this.favoriteLayout.setVisibility(View.GONE);
            this.moreLayout.setVisibility(View.GONE);
        } else {
            this.shareLayout.setVisibility(View.VISIBLE);
            this.renameLayout.setVisibility(View.GONE);
            this.editLayout.setVisibility(View.VISIBLE);
            this.favoriteLayout.setVisibility(View.VISIBLE);
            this.moreLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A null or empty list disables every action this method manages and clears the favorite
     * highlight; rename is left to updateForCount and setRenameMode.
     */
    public final void updateForSelection(@Nullable List<? extends MediaItem> list) {
        boolean hasVideo;
        boolean hasImage;
        int size;
        if (list != null && !list.isEmpty()) {
            // A non-empty list enables delete, more and favorite whatever the items are; share and
            // edit depend on the media types found below.
            this.deleteLayout.setEnabled(true);
            this.moreLayout.setEnabled(true);
            this.favoriteLayout.setEnabled(true);
            this.deleteText.setEnabled(true);
            this.moreText.setEnabled(true);
            this.favoriteText.setEnabled(true);
            // Assumed true and cleared by the first non-favorite item; the loop breaks only after
            // it is cleared, so a true result means every item was checked. Example: a favorite
            // image followed by a non-favorite video stops at the video with the flag false.
            this.favoriteSelected = true;
            hasImage = false;
            hasVideo = false;

            for (MediaItem item : list) {
                if (!item.isFavorite()) {
                    this.favoriteSelected = false;
                }

                // Stop early only once both media types are found and the favorite state is settled.
                if (item instanceof ImageItem) {
                    hasImage = true;
                    if (hasVideo && !this.favoriteSelected) {
                        break;
                    }
                } else if (item instanceof VideoItem) {
                    hasVideo = true;
                    if (hasImage && !this.favoriteSelected) {
                        break;
                    }
                }
            }

            // The highlight shows whether the whole selection is already favorite, which decides
            // what the next favorite click reports.
            this.favoriteLayout.setSelected(this.favoriteSelected);
            this.favoriteText.setSelected(this.favoriteSelected);
            // Finding both an image and a video disables share and edit; items of any other
            // MediaItem type set neither flag.
            if (hasImage && hasVideo) {
                this.shareLayout.setEnabled(false);
                this.editLayout.setEnabled(false);
                this.shareText.setEnabled(false);
                this.editText.setEnabled(false);
            } else {
                this.shareLayout.setEnabled(true);
                this.shareText.setEnabled(true);
                size = list.size();
                // Editing (collage) needs 2 to 9 images and no video.
                this.editLayout.setEnabled(2 <= size && size <= 9 && !hasVideo);
                this.editText.setEnabled(2 <= size && size <= 9 && !hasVideo);
            }
        } else {
            this.shareLayout.setEnabled(false);
            this.editLayout.setEnabled(false);
            this.deleteLayout.setEnabled(false);
            this.favoriteLayout.setEnabled(false);
            this.favoriteLayout.setSelected(false);
            this.moreLayout.setEnabled(false);
            this.shareText.setEnabled(false);
            this.editText.setEnabled(false);
            this.deleteText.setEnabled(false);
            this.favoriteText.setEnabled(false);
            this.favoriteText.setSelected(false);
            this.moreText.setEnabled(false);
        }

    }

    /**
     * Enables rename only for exactly one item and delete for any positive count; both this and
     * updateForSelection set delete, so whichever runs last decides it.
     */
    public final void updateForCount(int count) {
        this.renameLayout.setEnabled(count == 1);
        this.renameText.setEnabled(count == 1);
        this.deleteLayout.setEnabled(count > 0);
        this.deleteText.setEnabled(count > 0);
    }

    @Override
    public void onClick(@Nullable View v) {
        int id = v.getId();
        // Each button is told apart by its view id, and every action is dropped when no callback
        // is set.
        if (id == R.id.cgallery_selected_bottom_delete) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                actionCallback.onDelete();
            }
        } else if (id == R.id.cgallery_selected_bottom_edit) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                actionCallback.edit();
            }
        } else if (id == R.id.cgallery_selected_bottom_share) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                actionCallback.onShare();
            }
        } else if (id == R.id.cgallery_selected_bottom_rename) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                actionCallback.onRename();
            }
        } else if (id == R.id.cgallery_selected_bottom_favorite) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                // Flips the stored state and reports the new value: a favorited selection reports
                // false and clears the highlight, otherwise true is reported and the highlight is
                // set.
                if (this.favoriteSelected) {
                    this.favoriteSelected ^= true;
                    actionCallback = this.callback;
                    if (actionCallback != null) {
                        actionCallback.onFavoriteToggle(false);
                    }

                    this.favoriteLayout.setSelected(false);
                    this.favoriteText.setSelected(false);
                } else {
                    actionCallback = this.callback;
                    if (actionCallback != null) {
                        actionCallback.onFavoriteToggle(true);
                    }

                    this.favoriteSelected ^= true;
                    this.favoriteLayout.setSelected(true);
                    this.favoriteText.setSelected(true);
                }
            }
        } else if (id == R.id.cgallery_selected_botttom_more) {
            SelectedControllerView.ActionCallback actionCallback = this.callback;
            if (actionCallback != null) {
                // The more layout itself is passed as the anchor argument.
                actionCallback.onMore(this.moreLayout);
            }
        }

    }

    @Override
    protected void onVisibilityChanged(@NotNull View changedView, int visibility) {
        // 8 is View.GONE, so INVISIBLE leaves the buttons as they were; favorite, rename and more
        // keep their state either way.
        if (visibility == 8 && this.initialized) {
            this.deleteText.setEnabled(false);
            this.shareText.setEnabled(false);
            this.editText.setEnabled(false);
            this.deleteLayout.setEnabled(false);
            this.shareLayout.setEnabled(false);
            this.editLayout.setEnabled(false);
        }

    }

    /**
     * Receiver for the bar's clicks; onFavoriteToggle gets the state the favorite button has just
     * moved to.
     */
    public interface ActionCallback {
        // Implementers override only the actions their screen offers.
        default void onDelete() {
            ActionCallbackDefaults.defaultOnDelete(this);
        }
        default void onShare() {
        }
        default void onFavoriteToggle(boolean favorite) {
            ActionCallbackDefaults.defaultOnFavoriteToggle(this, favorite);
        }
        default void edit() {
        }
        default void onRename() {
            ActionCallbackDefaults.defaultOnRename(this);
        }
        default void onMore(@Nullable View anchor) {
            ActionCallbackDefaults.defaultOnMore(this, anchor);
        }

        /**
         * Static helpers that four of the default methods forward to; every body is empty, so any
         * action left unoverridden, like onShare and edit, does nothing.
         */
        final class ActionCallbackDefaults {
            public static void defaultOnDelete(@NotNull SelectedControllerView.ActionCallback callback) {
            }

            public static void defaultOnFavoriteToggle(@NotNull SelectedControllerView.ActionCallback callback, boolean favorite) {
            }

            public static void defaultOnMore(@NotNull SelectedControllerView.ActionCallback callback, @Nullable View anchor) {
            }

            public static void defaultOnRename(@NotNull SelectedControllerView.ActionCallback callback) {
            }
        }
    }

    public SelectedControllerView(@NotNull Context context) {
        this(context, null, 0);
    }


    public SelectedControllerView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedControllerView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts true, so a favorite click before any updateForSelection reports false.
        this.favoriteSelected = true;
        // With attachToRoot true the inflater returns this view, so the background covers the
        // whole bar and the lookups search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_selected_controller, this, true);
        view.setBackgroundResource(ThemeManager.factory.getOrCreate(context).isNightMode() ? R.color.dark_bar_background : R.color.light_bar_background);
        View findViewById = this.findViewById(R.id.cgallery_selected_bottom_delete);
        this.deleteLayout = (LinearLayout)findViewById;
        findViewById = this.findViewById(R.id.cgallery_selected_bottom_edit);
        this.editLayout = (LinearLayout)findViewById;
        findViewById = this.findViewById(R.id.cgallery_selected_bottom_share);
        this.shareLayout = (LinearLayout)findViewById;
        findViewById = this.findViewById(R.id.cgallery_selected_bottom_rename);
        this.renameLayout = (LinearLayout)findViewById;
        findViewById = this.findViewById(R.id.cgallery_selected_bottom_favorite);
        this.favoriteLayout = (LinearLayout)findViewById;
        findViewById = this.findViewById(R.id.cgallery_selected_botttom_more);
        this.moreLayout = (LinearLayout)findViewById;
        this.deleteText = this.findViewById(R.id.tv_cgallery_selected_bottom_delete);
        this.editText = this.findViewById(R.id.tv_cgallery_selected_bottom_edit);
        this.shareText = this.findViewById(R.id.tv_cgallery_selected_bottom_share);
        this.renameText = this.findViewById(R.id.tv_cgallery_selected_bottom_rename);
        this.favoriteText = this.findViewById(R.id.tv_cgallery_selected_bottom_favorite);
        this.moreText = this.findViewById(R.id.tv_cgallery_selected_botttom_more);
        this.deleteLayout.setOnClickListener(this);
        this.editLayout.setOnClickListener(this);
        this.shareLayout.setOnClickListener(this);
        this.renameLayout.setOnClickListener(this);
        this.favoriteLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
        // Marked last, after every view field is assigned and wired to the click listener.
        this.initialized = true;
    }
}
