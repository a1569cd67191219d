/*
 * Shows a rotating cover for one TimeItem: bindTimeItem sets the title, subtitle and the current
 * and following thumbnails, and startPlaying begins a loop driven by delayed messages on a
 * main-looper handler. Each step (message 0, every 4000 ms) runs advance, which moves the shown
 * position, updates the text, slides the ViewSwitcher between its two image views, and posts a
 * load of the following thumbnail 2000 ms later into the image view that just went off screen
 * (message 1 or 2). The item's type decides whether the position walks a flat data list, the
 * groups of multipleData, or the items of its single group. Detaching removes the pending step and
 * makes image loads do nothing until the view is attached again; attaching reschedules a step if
 * playing is still set. Clicks on the play icon or the switcher go to an optional delegate
 * listener.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import app.photos.gallery.common.res.AnimRes;
import app.photos.gallery.common.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cover view that cycles through the media of a {@link TimeItem} with a {@link ViewSwitcher}.
 */
public final class RoundPlayView extends FrameLayout implements View.OnClickListener {
    /**
     * One of the two covers in the switcher; bindTimeItem puts the current thumbnail here when
     * flipped is false and the following thumbnail here when flipped is true.
     */
    @NotNull
    private final AppCompatImageView coverImage;
    /**
     * Partner of coverImage with the opposite role: it gets the current thumbnail when flipped is
     * true and the following one when flipped is false.
     */
    @NotNull
    private final AppCompatImageView nextCoverImage;
    /**
     * Shows the playing or stopped drawable; startPlaying(true) and item types 3 and 4 hide it,
     * and clicks on it go to onClick.
     */
    @NotNull
    private final AppCompatImageView playIcon;
    @NotNull
    private final AppCompatTextView titleView;
    @NotNull
    private final AppCompatTextView subTitleView;
    @NotNull
    private final ViewSwitcher viewSwitcher;
    /**
     * Main-looper PlayHandler; message 0 is a play step, messages 1 and 2 carry a Uri to load into
     * nextCoverImage or coverImage.
     */
    @NotNull
    private final Handler handler;
    /**
     * Position currently shown: an index into getData() for types 0, 3 and 4, an index of a group
     * when multipleData has more than one group, otherwise an index into group 0. Out-of-range
     * values are reset to 0 before use.
     */
    private int showingIndex;
    /**
     * Toggles on every step; true means nextCoverImage holds what is on screen, which is how
     * bindTimeItem and advance choose which image view to load.
     */
    private boolean flipped;
    /**
     * Set by startPlaying and cleared by stopPlaying; advance and onAttachedToWindow only schedule
     * further steps while it is true.
     */
    private boolean playing;
    /**
     * True between onDetachedFromWindow and onAttachedToWindow; while true, the delayed cover
     * loads skip Glide.
     */
    private boolean detached;
    /**
     * For types 3 and 4, advance only moves the position when this is true; bindTimeItem also uses
     * it to pick the larger text sizes for type 3.
     */
    private boolean mShowingDetail;
    /**
     * Delegates.notNull backing for currentItem: reading it before setCurrentItem or bindTimeItem
     * throws IllegalStateException, so advance must never run on an unbound view.
     */
    @NotNull
    private final ReadWriteProperty currentItemDelegate;
    // group index -> index of the item currently shown inside that group
    private Map<Integer, Integer> selectedIndexes;
    @Nullable
    private View.OnClickListener onClickListenerDelegate;

    /**
     * Kotlin property metadata handed to the delegate's getValue and setValue; index 0 is the only
     * entry.
     */
    static final KProperty[] properties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(RoundPlayView.class, "currentItem", "getCurrentItem()Lcom/fenvaro/photos/gallery/data/bean/TimeItem;", 0))};

    public RoundPlayView(@NotNull Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public RoundPlayView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. The handler holds the view only through a WeakReference, so
     * queued messages do nothing once the view is collected. The layout must supply the switcher,
     * both covers, the play icon and both text views, or the null checks throw.
     */
    public RoundPlayView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.currentItemDelegate = Delegates.INSTANCE.notNull();
        this.selectedIndexes = new LinkedHashMap<>();
        Looper looper = Looper.getMainLooper();
        Intrinsics.checkNotNullExpressionValue(looper, "Looper.getMainLooper()");
        this.handler = (Handler) (new RoundPlayView.PlayHandler(looper, new WeakReference<>(this)));
        // Inflates into this view itself, so the found children are descendants of this
        // FrameLayout.
        View.inflate(context, LayoutRes.round_play_view, this);
        View found = this.findViewById(IdRes.view_switcher);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.view_switcher)");
        this.viewSwitcher = (ViewSwitcher) found;
        found = this.findViewById(IdRes.image_cover);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.image_cover)");
        this.coverImage = (AppCompatImageView) found;
        found = this.findViewById(IdRes.image_cover_next);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.image_cover_next)");
        this.nextCoverImage = (AppCompatImageView) found;
        found = this.findViewById(IdRes.icon_play);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.icon_play)");
        this.playIcon = (AppCompatImageView) found;
        found = this.findViewById(IdRes.tv_title);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.tv_title)");
        this.titleView = (AppCompatTextView) found;
        this.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.title_text));
        found = this.findViewById(IdRes.tv_sub_title);
        Intrinsics.checkNotNullExpressionValue(found, "findViewById(R.id.tv_sub_title)");
        this.subTitleView = (AppCompatTextView) found;
        this.subTitleView.setTextColor(ContextCompat.getColor(context, ColorRes.sub_title_text));
        // The slide-in and slide-out animations run on every showNext or showPrevious that advance
        // calls.
        Animation animationIn = AnimationUtils.loadAnimation(context, AnimRes.slideIn);
        Animation animationOut = AnimationUtils.loadAnimation(context, AnimRes.slideOut);
        this.viewSwitcher.setInAnimation(animationIn);
        this.viewSwitcher.setOutAnimation(animationOut);
        // Both the icon and the switcher route clicks to onClick, which forwards them to
        // onClickListenerDelegate when one is set.
        this.playIcon.setOnClickListener((View.OnClickListener) this);
        this.viewSwitcher.setOnClickListener((View.OnClickListener) this);
    }

    /**
     * Runs from message 1; loads into nextCoverImage unless the view is detached at that moment.
     */
    private final void loadNextCoverImage(Uri uri) {
        if (!this.detached) {
            Glide.with(this.getContext()).load(uri).into(this.nextCoverImage);
        }

    }

    /**
     * Runs from message 2; same as loadNextCoverImage but targets coverImage.
     */
    private final void loadCoverImage(Uri uri) {
        if (!this.detached) {
            Glide.with(this.getContext()).load(uri).into(this.coverImage);
        }

    }

    /**
     * One play step, run by message 0. It increments showingIndex with wraparound, refreshes text
     * by item type, finds the thumbnail that follows the new position, flips the switcher, and
     * queues that thumbnail for the now hidden view and the next step. Requires a bound item and
     * non-empty lists or groups, since several branches read element 0 or size-1.
     */
    private final void advance() {
        int itemType = this.getCurrentItem().getItemType();
        // Types 3 and 4 only step while mShowingDetail is true; otherwise the else branch just
        // reschedules the step so the loop keeps running while playing.
        if (itemType != 3 && itemType != 4 || this.mShowingDetail) {
            if (this.playing) {
                // Incremented before the type switch, which then wraps it back to 0 when it passes
                // the end of the relevant list.
                ++this.showingIndex;
                Uri nextCoverUri = null;
                int next;
                int selectedIndex;
                Integer selected;
                String firstLabel;
                String lastLabel;
                switch (itemType) {
                    case 0:
                        // Example: data of 3 items and showingIndex 2 becomes 3, wraps to 0, and
                        // next becomes 1.
                        if (this.showingIndex >= this.getCurrentItem().getData().size()) {
                            this.showingIndex = 0;
                        }

                        this.subTitleView.setText(((MediaItem) this.getCurrentItem().getData().get(this.showingIndex)).getDateText());
                        // The following thumbnail wraps the same way, so with one item both
                        // positions are 0.
                        next = this.showingIndex + 1;
                        if (next >= this.getCurrentItem().getData().size()) {
                            next = 0;
                        }
                        nextCoverUri = ((MediaItem) this.getCurrentItem().getData().get(next)).getThumbnailUri();
                        break;
                    case 2:
                        // With more than one group, showingIndex walks groups and selectedIndexes
                        // keeps a separate item position per group; with one group, showingIndex
                        // walks that group's items directly.
                        if (this.getCurrentItem().getMultipleData().size() > 1) {
                            if (this.showingIndex >= this.getCurrentItem().getMultipleData().size()) {
                                this.showingIndex = 0;
                            }

                            // A group seen for the first time starts at item 0; otherwise its
                            // stored position moves forward by one each time the group comes
                            // round.
                            selected = this.selectedIndexes.get(this.showingIndex);
                            if (selected == null) {
                                this.selectedIndexes.put(this.showingIndex, 0);
                            } else {
                                selected = this.selectedIndexes.get(this.showingIndex);
                                Intrinsics.checkNotNull(selected);
                                this.selectedIndexes.put(this.showingIndex, selected.intValue() + 1);
                            }

                            selected = this.selectedIndexes.get(this.showingIndex);
                            Intrinsics.checkNotNull(selected);
                            // Wraps the group's item position: a group of 2 items stored at 1
                            // becomes 2 and is reset to 0.
                            if (selected.intValue() >= ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).size()) {
                                this.selectedIndexes.put(this.showingIndex, 0);
                            }
                        } else if (this.showingIndex >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                            this.showingIndex = 0;
                        }

                        // The subtitle comes from the group's first item when there are several
                        // groups, otherwise from the item at showingIndex in group 0.
                        MediaItem firstData = this.getCurrentItem().getMultipleData().size() > 1 ? (MediaItem) ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).get(0) : (MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(this.showingIndex);
                        // Only FeaturedImageItem and FeaturedVideoItem carry a label; for any
                        // other item the subtitle keeps its previous text.
                        if (firstData instanceof FeaturedImageItem) {
                            this.subTitleView.setText(((FeaturedImageItem) firstData).getFeaturedLabel());
                        } else if (firstData instanceof FeaturedVideoItem) {
                            this.subTitleView.setText(((FeaturedVideoItem) firstData).getFeaturedLabel());
                        }

                        next = this.showingIndex + 1;
                        if (this.getCurrentItem().getMultipleData().size() > 1) {
                            if (next >= this.getCurrentItem().getMultipleData().size()) {
                                next = 0;
                            }

                            // The following thumbnail is taken from the next group using the
                            // current group's item position, falling back to 0 when that next
                            // group is shorter.
                            selected = this.selectedIndexes.get(this.showingIndex);
                            Intrinsics.checkNotNull(selected);
                            selectedIndex = selected.intValue();
                            if (selectedIndex >= ((List) this.getCurrentItem().getMultipleData().get(next)).size()) {
                                selectedIndex = 0;
                            }
                            nextCoverUri = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(next)).get(selectedIndex)).getThumbnailUri();
                        } else {
                            if (next >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                                next = 0;
                            }

                            nextCoverUri = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(next)).getThumbnailUri();
                        }
                        break;
                    case 1:
                        // Same group walk as type 2, but the position is reset to 0 only when it
                        // is missing or already at or past the group size, so a stored value may
                        // equal the size until the group's next visit.
                        if (this.getCurrentItem().getMultipleData().size() > 1) {
                            if (this.showingIndex >= this.getCurrentItem().getMultipleData().size()) {
                                this.showingIndex = 0;
                            }

                            // Example: group of 3 items stored at 2 becomes 3 here; on its next
                            // visit 3 is not below 3, so it is reset to 0.
                            selected = this.selectedIndexes.get(this.showingIndex);
                            if (selected != null && selected.intValue() < ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).size()) {
                                selected = this.selectedIndexes.get(this.showingIndex);
                                Intrinsics.checkNotNull(selected);
                                this.selectedIndexes.put(this.showingIndex, selected.intValue() + 1);
                            } else {
                                this.selectedIndexes.put(this.showingIndex, 0);
                            }
                        } else if (this.showingIndex >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                            this.showingIndex = 0;
                        }

                        // Title is the locality of the group's first item; the subtitle is a date
                        // range from its first to its last item.
                        if (this.getCurrentItem().getMultipleData().size() > 1) {
                            this.titleView.setText(((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).get(0)).getLocality());
                            firstLabel = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).get(0)).getDateText();
                            lastLabel = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).get(((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).size() - 1)).getDateText();
                            // Equal labels show once; otherwise they are joined with "~", e.g.
                            // first "A" and last "B" give "A~B".
                            this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                        } else {
                            this.titleView.setText(((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(0)).getLocality());
                            firstLabel = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(0)).getDateText();
                            lastLabel = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(((List) this.getCurrentItem().getMultipleData().get(0)).size() - 1)).getDateText();
                            this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                        }

                        next = this.showingIndex + 1;
                        if (this.getCurrentItem().getMultipleData().size() > 1) {
                            if (next >= this.getCurrentItem().getMultipleData().size()) {
                                next = 0;
                            }

                            // As in type 2, the next group is read at the current group's item
                            // position, or at 0 when that position is out of range for it.
                            selected = this.selectedIndexes.get(this.showingIndex);
                            Intrinsics.checkNotNull(selected);
                            selectedIndex = selected.intValue();
                            if (selectedIndex >= ((List) this.getCurrentItem().getMultipleData().get(next)).size()) {
                                selectedIndex = 0;
                            }
                            nextCoverUri = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(next)).get(selectedIndex)).getThumbnailUri();
                        } else {
                            if (next >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                                next = 0;
                            }

                            nextCoverUri = ((MediaItem) ((List) this.getCurrentItem().getMultipleData().get(0)).get(next)).getThumbnailUri();
                        }
                        break;
                    case 3:
                    case 4:
                        // Types 3 and 4 walk getData() and need it non-empty, since the text uses
                        // its first and last items.
                        if (this.showingIndex >= this.getCurrentItem().getData().size()) {
                            this.showingIndex = 0;
                        }

                        List<MediaItem> list = this.getCurrentItem().getData();
                        String path = list.get(0).getLocality();
                        if (list.get(0).getThoroughfare() != null) {
                            String thoroughfare = list.get(0).getThoroughfare();
                            Intrinsics.checkNotNull(thoroughfare);
                            path = path + " " + thoroughfare;
                        }
                        this.subTitleView.setText(path);
                        firstLabel = list.get(0).getDateText();
                        lastLabel = list.get(list.size() - 1).getDateText();
                        // The date range from the first to the last item is what the subtitle ends
                        // up showing for these types.
                        this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                        next = this.showingIndex + 1;
                        if (next >= list.size()) {
                            next = 0;
                        }

                        // With one item next wraps to 0, so the same thumbnail is queued again.
                        nextCoverUri = list.get(next).getThumbnailUri();
                }

                // Flipping back (showPrevious) means nextCoverImage has just left the screen, so
                // it gets the following thumbnail through message 1; the other branch flips
                // forward and loads coverImage through message 2.
                if (this.flipped) {
                    this.flipped = false;
                    this.viewSwitcher.showPrevious();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = nextCoverUri;
                    // The 2000 ms delay puts the hidden view's load halfway between two 4000 ms
                    // steps.
                    this.handler.sendMessageDelayed(message, 2000L);
                } else {
                    this.flipped = true;
                    this.viewSwitcher.showNext();
                    Message message = new Message();
                    message.what = 2;
                    message.obj = nextCoverUri;
                    this.handler.sendMessageDelayed(message, 2000L);
                }

                // Each step schedules the next one, so the loop lasts until stopPlaying removes
                // message 0 or detaching removes it.
                this.handler.sendEmptyMessageDelayed(0, 4000L);
            }
        } else if (this.playing) {
            this.handler.sendEmptyMessageDelayed(0, 4000L);
        }
    }

    /**
     * Throws IllegalStateException if no item has been bound yet.
     */
    @NotNull
    public final TimeItem getCurrentItem() {
        return (TimeItem) this.currentItemDelegate.getValue(this, properties[0]);
    }

    public final void setCurrentItem(@NotNull TimeItem item) {
        Intrinsics.checkNotNullParameter(item, "<set-?>");
        this.currentItemDelegate.setValue(this, properties[0], item);
    }

    public final int getShowingIndex() {
        return this.showingIndex;
    }

    /**
     * Callers may set any value; bindTimeItem and advance reset it to 0 when it is out of range
     * for the current item.
     */
    public final void setShowingIndex(int showingIndex) {
        this.showingIndex = showingIndex;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public final boolean getMShowingDetail() {
        return this.mShowingDetail;
    }

    /**
     * Takes effect on the next bindTimeItem for text sizes and on the next step for types 3 and 4.
     */
    public final void setMShowingDetail(boolean showingDetail) {
        this.mShowingDetail = showingDetail;
    }

    /**
     * Binds the item and fills the text and both covers for the current position without changing
     * flipped, so the image on screen shows showingIndex and the hidden one shows the following
     * position. Does not start or stop playing. Lists and groups the chosen type reads must be
     * non-empty.
     */
    public final void bindTimeItem(@NotNull TimeItem item) {
        Intrinsics.checkNotNullParameter(item, "timeItem");
        this.setCurrentItem(item);
        // Defaults to 0 so that when the following position runs past the end, the hidden cover
        // wraps to the first item.
        int nextIndex = 0;
        int next;
        int selectedIndex;
        Integer selected;
        String firstLabel;
        String lastLabel;
        switch (item.getItemType()) {
            case 0:
                this.titleView.setTextSize(22.0F);
                this.subTitleView.setTextSize(16.0F);
                this.titleView.setText(this.getContext().getString(StringRes.default_title));
                // Example: data of 2 items and a stored showingIndex of 5 resets to 0, and
                // nextIndex becomes 1.
                if (this.showingIndex >= this.getCurrentItem().getData().size()) {
                    this.showingIndex = 0;
                }

                this.subTitleView.setText(((MediaItem) this.getCurrentItem().getData().get(this.showingIndex)).getDateText());
                next = this.showingIndex + 1;
                if (next < item.getData().size()) {
                    nextIndex = next;
                }

                // When flipped is true nextCoverImage is the one on screen, so the current
                // thumbnail goes there and the following one into coverImage.
                if (this.flipped) {
                    Glide.with((View) this).load(((MediaItem) item.getData().get(this.showingIndex)).getThumbnailUri()).into(this.nextCoverImage);
                    Glide.with((View) this).load(((MediaItem) item.getData().get(nextIndex)).getThumbnailUri()).into(this.coverImage);
                } else {
                    Glide.with((View) this).load(((MediaItem) item.getData().get(this.showingIndex)).getThumbnailUri()).into(this.coverImage);
                    Glide.with((View) this).load(((MediaItem) item.getData().get(nextIndex)).getThumbnailUri()).into(this.nextCoverImage);
                }
                break;
            case 2:
                this.titleView.setText(this.getContext().getString(StringRes.featured_title));
                // Same rules as advance: several groups are walked by showingIndex with per-group
                // positions, a single group is walked item by item.
                if (this.getCurrentItem().getMultipleData().size() > 1) {
                    if (this.showingIndex >= this.getCurrentItem().getMultipleData().size()) {
                        this.showingIndex = 0;
                    }

                    selected = this.selectedIndexes.get(this.showingIndex);
                    // A missing or out-of-range stored position is reset to 0, which guarantees
                    // the non-null read further down.
                    if (selected == null || selected.intValue() >= ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).size()) {
                        this.selectedIndexes.put(this.showingIndex, 0);
                    }
                } else if (this.showingIndex >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                    this.showingIndex = 0;
                }

                if (item.getMultipleData().size() > 1) {
                    MediaItem firstData = (MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(0);
                    if (firstData instanceof FeaturedImageItem) {
                        this.subTitleView.setText(((FeaturedImageItem) firstData).getFeaturedLabel());
                    } else if (firstData instanceof FeaturedVideoItem) {
                        this.subTitleView.setText(((FeaturedVideoItem) firstData).getFeaturedLabel());
                    }

                    next = this.showingIndex + 1;
                    if (next >= item.getMultipleData().size()) {
                        next = 0;
                    }

                    // Example: stored position 2 and a next group of 2 items gives nextIndex 0; a
                    // next group of 5 items gives nextIndex 2.
                    selected = this.selectedIndexes.get(this.showingIndex);
                    Intrinsics.checkNotNull(selected);
                    selectedIndex = selected.intValue();
                    if (selectedIndex < ((List) this.getCurrentItem().getMultipleData().get(next)).size()) {
                        nextIndex = selectedIndex;
                    }

                    if (this.flipped) {
                        // The current cover is the item at the group's stored position, while the
                        // subtitle label above comes from the group's first item.
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(selectedIndex)).getThumbnailUri()).into(this.nextCoverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(next)).get(nextIndex)).getThumbnailUri()).into(this.coverImage);
                    } else {
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(selectedIndex)).getThumbnailUri()).into(this.coverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(next)).get(nextIndex)).getThumbnailUri()).into(this.nextCoverImage);
                    }
                } else {
                    // With a single group, showingIndex is an index into that group and firstData
                    // is the shown item itself.
                    MediaItem firstData = (MediaItem) ((List) item.getMultipleData().get(0)).get(this.showingIndex);
                    if (firstData instanceof FeaturedImageItem) {
                        this.subTitleView.setText(((FeaturedImageItem) firstData).getFeaturedLabel());
                    } else if (firstData instanceof FeaturedVideoItem) {
                        this.subTitleView.setText(((FeaturedVideoItem) firstData).getFeaturedLabel());
                    }

                    next = this.showingIndex + 1;
                    if (next >= ((List) item.getMultipleData().get(0)).size()) {
                        next = 0;
                    }

                    if (this.flipped) {
                        Glide.with((View) this).load(firstData.getThumbnailUri()).into(this.nextCoverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(next)).getThumbnailUri()).into(this.coverImage);
                    } else {
                        Glide.with((View) this).load(firstData.getThumbnailUri()).into(this.coverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(next)).getThumbnailUri()).into(this.nextCoverImage);
                    }
                }
                break;
            case 1:
                this.titleView.setTextSize(22.0F);
                this.subTitleView.setTextSize(16.0F);
                // Same group and item position handling as type 2 before the text is set.
                if (this.getCurrentItem().getMultipleData().size() > 1) {
                    if (this.showingIndex >= this.getCurrentItem().getMultipleData().size()) {
                        this.showingIndex = 0;
                    }

                    selected = this.selectedIndexes.get(this.showingIndex);
                    if (selected == null || selected.intValue() >= ((List) this.getCurrentItem().getMultipleData().get(this.showingIndex)).size()) {
                        this.selectedIndexes.put(this.showingIndex, 0);
                    }
                } else if (this.showingIndex >= ((List) this.getCurrentItem().getMultipleData().get(0)).size()) {
                    this.showingIndex = 0;
                }

                // Title is the first item's locality and the subtitle the date range of the shown
                // group, or of group 0 when there is only one.
                if (item.getMultipleData().size() > 1) {
                    this.titleView.setText(((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(0)).getLocality());
                    firstLabel = ((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(0)).getDateText();
                    lastLabel = ((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(((List) item.getMultipleData().get(this.showingIndex)).size() - 1)).getDateText();
                    this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                    next = this.showingIndex + 1;
                    if (next >= item.getMultipleData().size()) {
                        next = 0;
                    }

                    selected = this.selectedIndexes.get(this.showingIndex);
                    Intrinsics.checkNotNull(selected);
                    selectedIndex = selected.intValue();
                    if (selectedIndex < ((List) this.getCurrentItem().getMultipleData().get(next)).size()) {
                        nextIndex = selectedIndex;
                    }

                    if (this.flipped) {
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(selectedIndex)).getThumbnailUri()).into(this.nextCoverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(next)).get(nextIndex)).getThumbnailUri()).into(this.coverImage);
                    } else {
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(this.showingIndex)).get(selectedIndex)).getThumbnailUri()).into(this.coverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(next)).get(nextIndex)).getThumbnailUri()).into(this.nextCoverImage);
                    }
                } else {
                    this.titleView.setText(((MediaItem) ((List) item.getMultipleData().get(0)).get(0)).getLocality());
                    firstLabel = ((MediaItem) ((List) item.getMultipleData().get(0)).get(0)).getDateText();
                    lastLabel = ((MediaItem) ((List) item.getMultipleData().get(0)).get(((List) item.getMultipleData().get(0)).size() - 1)).getDateText();
                    this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                    next = this.showingIndex + 1;
                    if (next >= ((List) item.getMultipleData().get(0)).size()) {
                        next = 0;
                    }

                    if (this.flipped) {
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(this.showingIndex)).getThumbnailUri()).into(this.nextCoverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(next)).getThumbnailUri()).into(this.coverImage);
                    } else {
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(this.showingIndex)).getThumbnailUri()).into(this.coverImage);
                        Glide.with((View) this).load(((MediaItem) ((List) item.getMultipleData().get(0)).get(next)).getThumbnailUri()).into(this.nextCoverImage);
                    }
                }
                break;
            case 3:
            case 4:
                // Type 3 outside detail mode uses smaller text (16 and 13); type 4, or type 3 in
                // detail mode, uses 22 and 16.
                if (item.getItemType() == 3 && !this.mShowingDetail) {
                    this.titleView.setTextSize(16.0F);
                    this.subTitleView.setTextSize(13.0F);
                } else {
                    this.titleView.setTextSize(22.0F);
                    this.subTitleView.setTextSize(16.0F);
                }

                if (this.showingIndex >= this.getCurrentItem().getData().size()) {
                    this.showingIndex = 0;
                }

                // Title combines locality and, when present, thoroughfare with a space, both taken
                // from the first item.
                List<MediaItem> list = item.getData();
                String path = list.get(0).getLocality();
                if (list.get(0).getThoroughfare() != null) {
                    String thoroughfare = list.get(0).getThoroughfare();
                    Intrinsics.checkNotNull(thoroughfare);
                    path = path + " " + thoroughfare;
                }
                this.titleView.setText(path);
                firstLabel = list.get(0).getDateText();
                lastLabel = list.get(list.size() - 1).getDateText();
                this.subTitleView.setText(!Intrinsics.areEqual(firstLabel, lastLabel) ? firstLabel + "~" + lastLabel : firstLabel);
                next = this.showingIndex + 1;
                if (next < list.size()) {
                    nextIndex = next;
                }

                if (this.flipped) {
                    Glide.with((View) this).load(list.get(this.showingIndex).getThumbnailUri()).into(this.nextCoverImage);
                    Glide.with((View) this).load(list.get(nextIndex).getThumbnailUri()).into(this.coverImage);
                } else {
                    Glide.with((View) this).load(list.get(this.showingIndex).getThumbnailUri()).into(this.coverImage);
                    Glide.with((View) this).load(list.get(nextIndex).getThumbnailUri()).into(this.nextCoverImage);
                }

                // Types 3 and 4 always hide the play icon when bound.
                this.playIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing if already playing, which keeps a single chain of step messages. The first step
     * runs 4000 ms later.
     */
    public final void startPlaying(boolean withoutIcon) {
        if (!this.playing) {
            this.playing = true;
            if (withoutIcon) {
                this.playIcon.setVisibility(View.GONE);
            } else {
                this.playIcon.setImageResource(DrawableRes.icon_playing);
            }

            // Only message 0 is needed to start; each step then schedules its own successor.
            this.handler.sendEmptyMessageDelayed(0, 4000L);
        }

    }

    /**
     * Removes only the pending step; cover loads already queued as messages 1 or 2 still run.
     */
    public final void stopPlaying() {
        this.playIcon.setImageResource(DrawableRes.icon_stopped);
        this.handler.removeMessages(0);
        this.playing = false;
    }

    /**
     * The only receiver of clicks on the icon and switcher; null makes those clicks do nothing.
     */
    public final void setOnClickListenerDelegate(@Nullable View.OnClickListener delegate) {
        this.onClickListenerDelegate = delegate;
    }

    @Nullable
    public final View.OnClickListener getOnClickListenerDelegate() {
        return this.onClickListenerDelegate;
    }

    @NotNull
    public final AppCompatTextView getTvTitle() {
        return this.titleView;
    }

    @NotNull
    public final AppCompatTextView getTvSubTitle() {
        return this.subTitleView;
    }

    /**
     * Forwards the clicked view, either the play icon or the switcher, so the delegate can tell
     * them apart.
     */
    @Override
    public void onClick(@Nullable View view) {
        View.OnClickListener delegate = this.onClickListenerDelegate;

        if (delegate != null) {
            delegate.onClick(view);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached = false;
        if (this.playing) {
            // Removing before re-sending leaves exactly one pending step even if an earlier one is
            // still queued.
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 4000L);
        }
        Log.i(Reflection.getOrCreateKotlinClass(RoundPlayView.class).getSimpleName(), "onAttachedToWindow: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the delayed cover loads and removes the pending step; playing is kept so the
        // steps start again on attach.
        this.detached = true;
        this.handler.removeMessages(0);
        Log.i(Reflection.getOrCreateKotlinClass(RoundPlayView.class).getSimpleName(), "onDetachedFromWindow: ");
    }

    /**
     * Receives the three message kinds and calls back into the view only while the weak reference
     * still resolves.
     */
    private final class PlayHandler extends Handler {
        private final WeakReference<RoundPlayView> viewRef;

        public PlayHandler(@NotNull Looper looper, @NotNull WeakReference<RoundPlayView> roundPlayViewRef) {
            super(looper);
            this.viewRef = roundPlayViewRef;
        }

        @Override
        public void handleMessage(@NotNull Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 runs one step; advance itself posts the following step.
                case 0:
                    RoundPlayView view = viewRef.get();
                    if (view != null) {
                        view.advance();
                    }
                    break;
                // Message 1 carries the Uri built by advance when it flipped back; a null Uri is
                // passed on unchanged.
                case 1:
                    Uri url = (Uri) msg.obj;
                    RoundPlayView roundPlayView = viewRef.get();
                    if (roundPlayView != null) {
                        roundPlayView.loadNextCoverImage(url);
                    }
                    break;
                // Message 2 carries the Uri built by advance when it flipped forward, for
                // coverImage.
                case 2:
                    Uri coverUrl = (Uri) msg.obj;
                    RoundPlayView coverView = viewRef.get();
                    if (coverView != null) {
                        coverView.loadCoverImage(coverUrl);
                    }
                    break;
            }
        }
    }
}
