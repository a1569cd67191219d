/*
 * Bottom action bar for a selection screen with add, edit, delete, restore, select-all and more
 * buttons, each forwarded to a Callback on click. Child views are found in onFinishInflate, which
 * must run before any other method. The caller drives the bar: setSelectingMode picks which
 * buttons are shown, and updateMediaState or updateAlbumState enables them from the current
 * selection. The allSelected flag is shared by updateMediaState and the select-all click, so each
 * click toggles from whatever the last update computed.
 */
package com.fenvaro.lib.photos.gallery.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import gallery.res.ViewIds;

import java.util.List;

public class SelectedControllerBottomView extends LinearLayout implements View.OnClickListener {

    private AppCompatTextView editButton;
    private AppCompatTextView deleteButton;
    private AppCompatTextView restoreButton;
    private AppCompatTextView addButton;
    private AppCompatTextView selectAllButton;
    private Callback callback;
    private AppCompatTextView moreButton;
    /**
     * Starts true, so a select-all press made before any updateMediaState call reports false,
     * meaning deselect.
     */
    private boolean allSelected = true;
    /**
     * Read only in setVisibility, so it must be set before the bar is shown to take effect.
     */
    private boolean simpleMode = false;

    public SelectedControllerBottomView(Context context) {
        super(context);
    }

    public SelectedControllerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedControllerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSelectingMode(boolean selectingMode) {
        // Add is left untouched in both branches. True leaves restore as the only one of the
        // others shown; false shows the rest and hides restore.
        if (selectingMode) {
            // 进入选择模式
            deleteButton.setVisibility(GONE);
            restoreButton.setVisibility(VISIBLE);
            editButton.setVisibility(GONE);
            selectAllButton.setVisibility(GONE);
            moreButton.setVisibility(GONE);
        } else {
            // 退出选择模式
            deleteButton.setVisibility(VISIBLE);
            restoreButton.setVisibility(GONE);
            editButton.setVisibility(VISIBLE);
            selectAllButton.setVisibility(VISIBLE);
            moreButton.setVisibility(VISIBLE);
        }
    }

    public void updateMediaState(List<MediaItem> items) {
        // A null or empty selection disables every media action; restore is not touched here.
        if (items == null || items.size() == 0) {
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            addButton.setEnabled(false);
            selectAllButton.setEnabled(false);
            selectAllButton.setSelected(false);
            moreButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
            moreButton.setEnabled(true);
            selectAllButton.setEnabled(true);
            boolean hasImageItem = false;
            boolean hasVideoItem = false;
            // Turns false as soon as any item is not a favorite, so select-all shows as selected
            // only when every item is one.
            allSelected = true;
            for (MediaItem item : items) {
                if (!item.isFavorite()) {
                    allSelected = false;
                }
                if (item instanceof ImageItem) {
                    hasImageItem = true;
                    // Stops once both kinds are seen and a non-favorite has been found, since no
                    // later item can change the result.
                    if (hasVideoItem && !allSelected) {
                        break;
                    }
                } else if (item instanceof VideoItem) {
                    hasVideoItem = true;
                    if (hasImageItem && !allSelected) {
                        break;
                    }
                }
            }
            selectAllButton.setSelected(allSelected);
            // A mix of images and videos disables both delete and edit.
            if (hasImageItem && hasVideoItem) {
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
                int size = items.size();
                // Example: 3 images enable edit, while 1 image or 10 images do not. Any video
                // keeps edit off while delete stays on.
                editButton.setEnabled(size >= 2 && size <= 9 && !hasVideoItem);
            }
        }
    }

    public void updateAlbumState(List<AlbumItem> items) {
        if (items == null || items.size() == 0) {
            restoreButton.setEnabled(false);
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
            // Example: one album enables restore, and two or more disable it; add is on for any
            // non-empty list.
            if (items.size() > 1) {
                restoreButton.setEnabled(false);
            } else {
                restoreButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.addButton) {
            //添加
            if (callback != null) {
                callback.onAddClick();
            }
        } else if (id == ViewIds.editButton) {
            //编辑
            if (callback != null) {
                callback.edit();
            }
        } else if (id == ViewIds.deleteButton) {
            //删除
            if (callback != null) {
                callback.onDeleteClick();
            }
        } else if (id == ViewIds.restoreButton) {
            //恢复
            if (callback != null) {
                callback.onRestoreClick();
            }
        } else if (id == ViewIds.selectAllButton) {
            //全选
            if (callback != null) {
                // The shared flag and the button's selected look are flipped together, and the new
                // state is reported to the callback.
                if (allSelected) {
                    allSelected = false;
                    callback.onSelectAllChanged(false);
                    selectAllButton.setSelected(false);
                } else {
                    callback.onSelectAllChanged(true);
                    allSelected = true;
                    selectAllButton.setSelected(true);
                }

            }
        } else if (id == ViewIds.moreButton) {
            //更多
            if (callback != null) {
                callback.onMoreClick(moreButton);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addButton = findViewById(ViewIds.addButton);
        editButton = findViewById(ViewIds.editButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        restoreButton = findViewById(ViewIds.restoreButton);
        selectAllButton = findViewById(ViewIds.selectAllButton);
        moreButton = findViewById(ViewIds.moreButton);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Runs when this view or an ancestor becomes GONE. Add, delete and edit then stay off
        // until the next update call enables them again.
        if (visibility == View.GONE) {
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Applied after the superclass call, so in simple mode the bar appears without select-all
        // and edit. A later setSelectingMode(false) shows them again.
        if (visibility == View.VISIBLE && simpleMode) {
            selectAllButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
    }

    public interface Callback {
        void onDeleteClick();

        void onRestoreClick();

        void onSelectAllChanged(boolean selectAll);

        void onAddClick();

        void edit();

        void onMoreClick(View anchor);
    }


}
