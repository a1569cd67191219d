/*
 * Shows the media of one album. The AlbumItem arrives in the fragment arguments under "album" and
 * is read in onCreate into a not-null Kotlin delegate. That item then drives the title, the
 * favorite flag and which view-model loader refreshData calls. setupViews observes the view
 * model's private data list to fill the adapter, count images and videos, set the subtitle and
 * toggle the empty layout. stateSaved is cleared in onStart and set in onSaveInstanceState, and it
 * decides in onDestroy whether that shared list is reset to null.
 */
package com.fenvaro.photos.gallery.ui.album;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.res.R;

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AlbumDetailFragment extends BaseMediaFragment<MediaItem> {

    /**
     * Delegates.notNull throws IllegalStateException when read before a value is set, so
     * getAlbumItem only works after onCreate has stored an "album" argument, which
     * Factory.newInstance always writes.
     */
    private final ReadWriteProperty albumItemDelegate = Delegates.INSTANCE.notNull();
    /**
     * True from onSaveInstanceState until the next onStart; while it is true, onDestroy leaves the
     * shared list as it is.
     */
    private boolean stateSaved;

    static final KProperty[] propertyDelegates;
    @NotNull
    public static final Factory factory;

    static {
        // Property reference passed to the delegate as propertyDelegates[0]; its name mAlbumItem
        // is what the delegate reports when the value is read too early.
        MutablePropertyReference1Impl albumItemProperty = new MutablePropertyReference1Impl(AlbumDetailFragment.class, "mAlbumItem", "getMAlbumItem()Lcom/fenvaro/photos/gallery/data/bean/AlbumItem;", 0);
        Reflection.mutableProperty1(albumItemProperty);
        propertyDelegates = new KProperty[]{albumItemProperty};
        factory = new Factory();
    }

    private final AlbumItem getAlbumItem() {
        return (AlbumItem) albumItemDelegate.getValue(this, propertyDelegates[0]);
    }

    private final void setAlbumItem(AlbumItem albumItem) {
        albumItemDelegate.setValue(this, propertyDelegates[0], albumItem);
    }


    @Override
    public boolean isFavoriteSource() {
        // True for album types 3 and 1 only; every other type, 4 included, returns false.
        return getAlbumItem().getAlbumType() == 3 || getAlbumItem().getAlbumType() == 1;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one written by Factory.newInstance.
            Parcelable parcelable =  bundle.getParcelable("album");
            setAlbumItem((AlbumItem) parcelable);
        }
    }

    @Override
    public void setupViews() {
        getMediaViewModel().getPrivateDataList().observe(getViewLifecycleOwner(), new Observer<List<? extends MediaItem>>() {
            @Override
            public final void onChanged(List<? extends MediaItem> list) {
                if (list != null) {
                    getMediaAdapter().setItems(list);
                    // Items that are neither ImageItem nor VideoItem are counted in neither total
                    // but still go to the adapter above.
                    int imageSize = 0;
                    int videoSize = 0;
                    for (MediaItem t : list) {
                        if (t instanceof ImageItem) {
                            ++imageSize;
                        } else if (t instanceof VideoItem) {
                            ++videoSize;
                        }
                    }

                    getMediaAdapter().setImageCount(imageSize);
                    getMediaAdapter().setVideoCount(videoSize);
                    String subTitle;
                    // Example: 4 images and 0 videos pick the images string with 4; 0 and 2 pick
                    // the videos string with 2; 3 and 1, or an empty list giving 0 and 0, fall to
                    // the combined string.
                    if (imageSize != 0 && videoSize == 0) {
                        subTitle = getString(R.string.cgallery_album_tips_images, new Object[]{imageSize});
                        setSubTitle(subTitle);
                    } else if (imageSize == 0 && videoSize != 0) {
                        subTitle = getString(R.string.cgallery_album_tips_videos, new Object[]{videoSize});
                        setSubTitle(subTitle);
                    } else {
                        subTitle = getString(R.string.cgallery_tips_imagesandvideos, new Object[]{imageSize, videoSize});
                        setSubTitle(subTitle);
                    }

                    // A non-empty list hides the empty-state layout, and an empty one shows it.
                    getNoPhotosLayout().setVisibility(list.isEmpty() ^ true ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The list is reset only when no state was saved since the last onStart; the reset runs
        // before super.onDestroy.
        if (!stateSaved) {
            getMediaViewModel().getPrivateDataList().setValue(null);
        }

        super.onDestroy();
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlbumItem albumItem = getAlbumItem();
            // The title is set only when an activity is attached and the localized name is not
            // null.
            String title = albumItem.getLocalizedName(activity);
            if (title != null) {
                setTitle(title);
            }
        }
    }

    @Override
    public void refreshData() {
        // Type 3 goes to getFavoriteData(0), type 4 to loadRecyclerBinList(0), and every other
        // type to getAlbumChildrenList with the album itself.
        int type = getAlbumItem().getAlbumType();
        if (type != 3) {
            if (type != 4) {
                getMediaViewModel().getAlbumChildrenList(getAlbumItem());
            } else {
                getMediaViewModel().loadRecyclerBinList(0);
            }
        } else {
            getMediaViewModel().getFavoriteData(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new start makes any earlier saved state stale, so onDestroy may clear the list again.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public static final class Factory {
        private Factory() {
        }

        @NotNull
        public final AlbumDetailFragment newInstance(@Nullable Bundle args, @NotNull AlbumItem item, boolean isSimpleMode) {
            AlbumDetailFragment fragment = new AlbumDetailFragment();
            if (args == null) {
                args = new Bundle();
            }

            fragment.setArguments(args);
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                Bundle it = bundle;
                it.putParcelable("album", item);
                it.putBoolean("key-is-simple-mode", isSimpleMode);
            }

            return fragment;
        }
    }
}
