/*
 * Lets the user browse sticker groups in a collapsible panel: a horizontal strip of group
 * thumbnails above a ViewPager with one page per group. Both views share one list loaded from
 * DownloadViewModel, with a custom entry at position 0, so a strip index and a page index name the
 * same group. Swiping the pager updates the strip through onPageSelected, and tapping a strip item
 * moves the pager, so either view drives the other. Buttons open the shop activity for a result,
 * toggle the panel, or report to the host through StickerShopListener. A group chosen in the shop
 * comes back through onActivityResult and is selected once groups exist.
 */
package app.sticker.picker;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import app.adapter.TabPagerAdapter;
import app.constants.ShopColors;
import app.constants.ShopDrawables;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.item.ExtraItem;
import app.item.TimedItem;
import app.shop.listener.RetryListener;
import app.shop.listener.StickerShopListener;

import java.util.ArrayList;
import java.util.List;

public class StickerPickerFragment extends Fragment implements View.OnClickListener, RetryListener {

    /**
     * Set only when the host activity implements StickerShopListener and null otherwise; every
     * call through it is guarded.
     */
    private StickerShopListener listener;

    private RelativeLayout contentLayout;
    private AppCompatTextView titleView;
    private ConstraintLayout bottomBar;
    private AppCompatImageButton cancelButton;
    private AppCompatImageButton confirmButton;
    private AppCompatImageButton shopButton;
    private RecyclerView groupRecyclerView;
    private GroupAdapter stickerAdapter;

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private AppCompatImageView stretchImage;

    /**
     * Holds a group to select once groups load, taken from the arguments or from a shop result. It
     * is cleared after use so later list updates keep the user's current page.
     */
    private String groupName;
    /**
     * Read from the "key-stretch-image-visible" argument. newInstance never puts that key, so
     * fragments built there keep the toggle image visible.
     */
    private boolean stretchImageVisible = true;
    /**
     * Tracks the panel state from the moment an animation starts, not when it ends. The toggle
     * icon, onRetry and the strip's tap handler all read it.
     */
    private boolean panelVisible = true;
    /**
     * Any value other than "DEFAULT" switches the views to tintColor, backgroundColor and the
     * custom palette. It has to be set through setBackgroundStyle before the view is created to
     * take full effect.
     */
    private String backgroundType = "DEFAULT";
    @ColorInt
    private int tintColor = Color.BLACK;
    @ColorInt
    private int backgroundColor = Color.WHITE;

    /**
     * The same list object is handed to both pagerAdapter and stickerAdapter. It stays null until
     * the first list arrives, and selectGroup treats null as not ready.
     */
    private List<ExtraItem> groups;
    /**
     * Stays true until a list update has picked the initial page.
     */
    private boolean firstLoad = true;

    /**
     * Moves both the pager and the group strip to the group whose file name matches; a null name or
     * a list not yet loaded leaves the selection as it is.
     */
    private void selectGroup(String groupName) {
        if (groups == null || groupName == null)
            return;

        // falls back to the first real group when the name is not found
        int position = 1;
        // Linear search by file name. With groups [custom, "a", "b"], the name "b" gives position
        // 2, while "z" keeps the fallback 1.
        for (int i = 0; i < groups.size(); i++) {
            ExtraItem group = groups.get(i);
            if (groupName.equals(group.getFileName())) {
                position = i;
                break;
            }
        }

        // Jumps without animation. When the page actually changes, onPageSelected also fires and
        // reselects the same strip position.
        viewPager.setCurrentItem(position, false);

        stickerAdapter.selectPosition(position);
    }

    /**
     * Shows a down arrow while the panel is open and an up arrow while it is collapsed, so call it
     * after panelVisible has changed.
     */
    private void updateToggleIcon() {
        if (stretchImage != null) {
            stretchImage.setImageResource(panelVisible ? ShopDrawables.ICON_ARROW_DOWN : ShopDrawables.ICON_ARROW_UP);
        }
    }

    /**
     * Only the group name is passed here; theme colors arrive separately through
     * setBackgroundStyle.
     */
    public static StickerPickerFragment newInstance(String groupName) {
        StickerPickerFragment pickerFragment = new StickerPickerFragment();
        Bundle args = new Bundle();
        args.putString("key-group-name", groupName);
        pickerFragment.setArguments(args);
        return pickerFragment;
    }

    /**
     * Runs only from onViewCreated, after every view field has been found. The default theme keeps
     * the layout's own colors.
     */
    private void applyTheme() {
        if (!"DEFAULT".equals(backgroundType)) {
            int selectedColor = getResources().getColor(ShopColors.CUSTOM_SELECTED);
            cancelButton.setColorFilter(tintColor);
            confirmButton.setColorFilter(tintColor);
            shopButton.setColorFilter(tintColor);
            shopButton.setBackgroundColor(backgroundColor);
            titleView.setTextColor(tintColor);
            stretchImage.setBackgroundColor(backgroundColor);
            stretchImage.setColorFilter(tintColor);
            contentLayout.setBackgroundColor(selectedColor);
            viewPager.setBackgroundColor(selectedColor);
            bottomBar.setBackgroundColor(selectedColor);
            groupRecyclerView.setBackgroundColor(selectedColor);
        }
    }

    private void hidePanel() {
        if (viewPager != null) {
            // Slides the pager and the content layout down by the pager's current height over 500
            // ms, e.g. a 600 px pager moves from 0 to 600. An unmeasured pager has height 0, so
            // nothing moves visibly, but panelVisible still turns false.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, viewPager.getHeight() * 1f);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(v);
                    contentLayout.setTranslationY(v);
                }
            });
            animator.start();
            // The flag flips when the animation starts, so a tap during the slide already sees the
            // panel as hidden.
            panelVisible = false;
        }
    }

    private void showPanel() {
        if (viewPager != null) {
            // Mirror of hidePanel: it animates from the pager height back to 0, returning both
            // views to their laid-out positions.
            ValueAnimator animator = ValueAnimator.ofFloat( viewPager.getHeight() * 1f, 0f);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(v);
                    contentLayout.setTranslationY(v);
                }
            });
            animator.start();
            panelVisible = true;
        }
    }

    /**
     * Only stores the style. applyTheme and the pager adapter's setStyle read it in onViewCreated,
     * so a call after that leaves the buttons, bars and pager styling unchanged.
     */
    public void setBackgroundStyle(String _backgroundType, @ColorInt int _tintColor, @ColorInt int _backgroundColor) {
        backgroundType = _backgroundType;
        tintColor = _tintColor;
        backgroundColor = _backgroundColor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            stretchImageVisible = args.getBoolean("key-stretch-image-visible", true);
            groupName = args.getString("key-group-name");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ShopLayouts.PICKER_LAYOUT, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must run before the listeners, adapters and applyTheme below, all of which
        // use these fields.
        shopButton = view.findViewById(ShopIds.SHOP_BUTTON);
        shopButton.setOnClickListener(this);
        cancelButton = view.findViewById(ShopIds.CANCEL_BUTTON);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(ShopIds.CONFIRM_BUTTON);
        confirmButton.setOnClickListener(this);
        contentLayout = view.findViewById(ShopIds.CONTENT_LAYOUT);
        titleView = view.findViewById(ShopIds.TITLE_VIEW);
        bottomBar = view.findViewById(ShopIds.BOTTOM_BAR);
        groupRecyclerView = view.findViewById(ShopIds.GROUP_RECYCLER);
        stretchImage = view.findViewById(ShopIds.STRETCH_IMAGE);
        stretchImage.setOnClickListener(this);
        StickerRecyclerView stickerRecyclerView = view.findViewById(ShopIds.STICKER_RECYCLER);
        if (!stretchImageVisible) {
            stretchImage.setVisibility(View.GONE);
        }
        viewPager = view.findViewById(ShopIds.VIEW_PAGER);
        // Keeps the strip in step with swipes by scrolling the selected page's item into view and
        // highlighting it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(groupRecyclerView != null) {
                    groupRecyclerView.scrollToPosition(position);
                }
                if(stickerAdapter != null) {
                    stickerAdapter.selectPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Using the child fragment manager makes the group pages belong to this fragment and go
        // away with it.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Turning off change animations lets notifyItemChanged rebind the old and new selection in
        // place without a cross-fade. The cast holds for the default animator, which is a
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = groupRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        groupRecyclerView.setLayoutManager(linearLayoutManager);
        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof StickerShopListener) {
                listener = (StickerShopListener) activity;
            }
            // create builds a new DownloadViewModel each time instead of one kept in a
            // ViewModelStore.
            DownloadViewModel listViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(DownloadViewModel.class);
            listViewModel.getFreeGroups().observe(getViewLifecycleOwner(), new Observer<List<ExtraItem>>() {
                @Override
                public void onChanged(List<ExtraItem> extraItems) {
                    if (extraItems != null) {
                        // position 0 holds the entry for custom stickers
                        ExtraItem addItem = new ExtraItem(-1L, null, "custom");
                        // The custom entry is inserted into the incoming list itself, so source
                        // group k ends up at index k+1 here. For example, the first real group
                        // sits at 1.
                        groups = extraItems;
                        groups.add(0, addItem);
                        pagerAdapter.setItems(groups);
                        Context context = getContext();
                        // The adapter is built on the first update and only refreshed after that,
                        // which keeps its selection.
                        if (stickerAdapter == null) {
                            stickerAdapter = new GroupAdapter(context, Glide.with(StickerPickerFragment.this), groups);
                            groupRecyclerView.setAdapter(stickerAdapter);
                        } else {
                            stickerAdapter.setGroups(groups);
                        }
                        // A first load with no requested name opens page 1, the first real group.
                        // A requested name is applied once and then cleared.
                        if(firstLoad && TextUtils.isEmpty(groupName)) {
                            firstLoad = false;
                            viewPager.setCurrentItem(1, false);
                            stickerAdapter.selectPosition(1);
                        } else if(groupName != null) {
                            firstLoad = false;
                            selectGroup(groupName);
                            groupName = null;
                        }
                    }
                }
            });
        }
        // The theme is applied once per view, and the pager adapter receives the same style for
        // its pages.
        applyTheme();
        pagerAdapter.setStyle(backgroundType, tintColor, backgroundColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Request 1 carries picked file paths. Only the first is used: it is wrapped as a
                // type 2 TimedItem with that file as its local path and passed to the host.
                ArrayList<String> selectPaths = data.getStringArrayListExtra("key-select-paths");
                if (selectPaths != null && !selectPaths.isEmpty()) {
                    String picPath = selectPaths.get(0);
                    TimedItem item = new TimedItem(0L, "sticker", picPath);
                    item.setType(2);
                    item.setLocalPath(picPath);
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                }
            }else if(requestCode == 2) {
                // Request 2 comes from the shop button. If groups have not loaded yet, selectGroup
                // returns early and groupName stays set, so the next list update selects it.
                groupName = data.getStringExtra("key-group-name");
                selectGroup(groupName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are compared in turn, and a click from a view with any other id does nothing.
        int id = view.getId();
        if(id == ShopIds.SHOP_BUTTON) {
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, StickerShopActivity.class);
                // Request code 2 sends the shop's chosen group back to onActivityResult.
                startActivityForResult(intent, 2);
            }
        }else if(id == ShopIds.STRETCH_IMAGE) {
            // Toggles first and then updates the icon, because updateToggleIcon reads the new
            // panelVisible.
            if(panelVisible) {
                hidePanel();
            } else {
                showPanel();
            }
            updateToggleIcon();
        } else if( id == ShopIds.CANCEL_BUTTON) {
            if(listener != null) {
                listener.onShopClosed();
                listener.onShowFragment(this);
            }
        } else if( id == ShopIds.CONFIRM_BUTTON) {
            if(listener != null) {
                listener.onShopOpened();
                listener.onShowFragment(this);
            }
        }
    }

    /**
     * Collapses the panel only if it is open. The flag is set before hidePanel, which sets it
     * again.
     */
    @Override
    public void onRetry() {
        if(panelVisible) {
            panelVisible = false;
            updateToggleIcon();
            hidePanel();
        }
    }

    /**
     * Adapter for the group strip. It keeps its own reference to the group list and a
     * selectedPosition that starts at 1, the first real group. Position 0 is drawn as the custom
     * entry with only the check button shown.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        private LayoutInflater inflater;
        private List<ExtraItem> groups;
        private RequestBuilder imageRequest;
        private Context context;
        private int selectedPosition;

        public GroupAdapter(Context context, RequestManager requestManager, List<ExtraItem> groups) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.groups = groups;
            // One shared request builder: failed loads show the placeholder, and nothing is
            // written to the disk cache, so a thumbnail missing from memory is fetched again.
            imageRequest = requestManager.asDrawable().error(ShopDrawables.PLACEHOLDER)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(new com.bumptech.glide.request.RequestOptions());
            selectedPosition = 1;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(ShopLayouts.GROUP_ITEM, parent, false);
            return new GroupViewHolder(view);
        }

        /**
         * Replaces the list and rebinds every row; selectedPosition is left as it was.
         */
        public void setGroups(List<ExtraItem> groups) {
            this.groups = groups;

            notifyDataSetChanged();
        }

        public void selectPosition(int position) {
            // Notifies when the position changes, and also when it stays the same unless it is the
            // last item. With 5 items, reselecting 2 rebinds row 2 twice, while reselecting 4 does
            // nothing. Rebinding both the old and the new row moves the highlight.
            if(selectedPosition != position || position < getItemCount() -1 ) {
                int lastSel = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(lastSel);
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        public int getItemCount() {
            return groups != null ? groups.size() : 0;
        }

        private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private AppCompatImageView thumbView;

            private RelativeLayout itemLayout;
            private AppCompatImageButton checkButton;

            private GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbView = itemView.findViewById(ShopIds.THUMB_VIEW);
                itemLayout = itemView.findViewById(ShopIds.ITEM_LAYOUT);
                checkButton = itemView.findViewById(ShopIds.CHECK_BUTTON);
                itemView.setOnClickListener(this);
                checkButton.setOnClickListener(this);
                if(!"DEFAULT".equals(backgroundType)) {
                    checkButton.setColorFilter(tintColor);
                    itemLayout.setBackgroundColor(backgroundColor);
                }
            }

            /**
             * -1 is RecyclerView's no-position value; bind skips it and also skips a list that is
             * not loaded.
             */
            private void bind(int position) {
                if(position == -1 || groups == null)
                    return;

                // Holders are recycled, so any load still running into this thumbnail is cancelled
                // before a new one starts. The custom entry keeps the cleared image.
                Glide.with(StickerPickerFragment.this).clear(thumbView);
                if (position == 0) {
                    checkButton.setVisibility(View.VISIBLE);
                } else {
                    checkButton.setVisibility(View.GONE);
                    ExtraItem group = groups.get(position);
                    if(group != null) {
                        // The type picks the image source: 1 builds a path under a fixed
                        // host from the thumb path, 0 uses the thumb path as is; other values
                        // load nothing.
                        int type = group.getType();
                        if(type == 1) {
                            imageRequest.load(UrlBuilder.map("https://cdn.example/photolib/" + group.getThumbPath())).into(thumbView);
                        } else if(type == 0) {
                            imageRequest.load(group.getThumbPath()).into(thumbView);
                        }
                    }
                }

                // Selected and normal rows take the default or the custom palette according to
                // backgroundType, which is read at every bind.
                if("DEFAULT".equals(backgroundType)) {
                    if (selectedPosition == position) {
                        checkButton.setBackgroundColor(getResources().getColor(ShopColors.DEFAULT_SELECTED));
                        itemLayout.setBackgroundColor(ContextCompat.getColor(context, ShopColors.DEFAULT_SELECTED));
                    } else {
                        checkButton.setBackgroundColor(getResources().getColor(ShopColors.DEFAULT_NORMAL));
                        itemLayout.setBackgroundColor(ContextCompat.getColor(context, ShopColors.DEFAULT_NORMAL));
                    }
                }  else {
                    if (selectedPosition == position) {
                        checkButton.setBackgroundColor(getResources().getColor(ShopColors.CUSTOM_SELECTED));
                        itemLayout.setBackgroundColor(ContextCompat.getColor(context, ShopColors.CUSTOM_SELECTED));
                    } else {
                        checkButton.setBackgroundColor(getResources().getColor(ShopColors.CUSTOM_NORMAL));
                        itemLayout.setBackgroundColor(ContextCompat.getColor(context, ShopColors.CUSTOM_NORMAL));
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder may have moved since it
                // was bound.
                int adapterPosition = getAdapterPosition();
                groupRecyclerView.smoothScrollToPosition(adapterPosition);
                if(adapterPosition != -1 ) {
                    // A new selection rebinds both rows and animates the pager to the page, which
                    // fires onPageSelected and reselects the same strip item.
                    if (selectedPosition != adapterPosition) {
                        int lastSel = selectedPosition;
                        selectedPosition = adapterPosition;
                        notifyItemChanged(lastSel);
                        notifyItemChanged(selectedPosition);
                        if(viewPager != null) {
                            viewPager.setCurrentItem(adapterPosition, true);
                        }
                    }
                    // Tapping any group, including the one already selected, reopens a collapsed
                    // panel.
                    if(!panelVisible) {
                        panelVisible = true;
                        updateToggleIcon();
                        showPanel();
                    }
                }
            }
        }
    }
}
