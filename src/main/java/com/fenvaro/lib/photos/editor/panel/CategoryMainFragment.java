/*
 * Builds the horizontal strip of editor tool categories and forwards taps on it to the host's
 * PanelController. onCreate reads the layout type from the hosting activity, when that activity
 * implements EditorCallback, picks the item width and fills the items list. onViewCreated then
 * hands that same list to CategoryAdapter, whose CategoryViewHolder binds each CategoryItem and
 * handles its clicks. The fragment field selectedPosition is the shared selection state: bind
 * reads it to mark a row, while onClick, setSelectedPosition and clearSelection change it and ask
 * the adapter to redraw the affected rows. Category ids, not list positions, decide which
 * controller call a tap makes.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.PanelController;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;

import java.util.ArrayList;
import java.util.List;

public final class CategoryMainFragment extends Fragment {

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    /**
     * Set only when the activity implements EditorCallback. While it is null, onCreate leaves the
     * list empty, so the adapter never creates holders; that is what lets the holder and adapter
     * code call host without a null check.
     */
    private EditorCallback host;
    private List<CategoryItem> items;
    /**
     * Controller taken from host in onCreate; it receives every category action and the lock and
     * busy signals sent from onClick.
     */
    private PanelController listener;
    /**
     * Adapter position of the marked category, or -1 for none; bind compares each row's position
     * against it.
     */
    private int selectedPosition = -1;
    /**
     * The width is in pixels, taken from the display metrics in onCreate.
     */
    private int itemWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read first because both the width choice and the Splicing item list branch on whether
        // the device is above Android N (API 24).
        int apiVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        FragmentActivity act = getActivity();
        if (act instanceof EditorCallback) {
            // Stores the cast activity in host and its controller in listener in one step; any
            // other activity leaves both null.
            listener = (host = (EditorCallback) act).getPanelController();
        }

        // Reads the full display width in pixels, used only to size items in the Poster and
        // Splicing layouts.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Example: on a 1080-pixel-wide screen, Poster items get 360 px, and Splicing items get
        // 360 px up to Android N and 216 px above it. Other layout types leave itemWidth at 0,
        // which onCreateViewHolder never applies to them.
        if (host != null) {
            if (host.getLayoutType() == EditorCallback.LayoutType.Poster) {
                itemWidth = screenWidth / 3;
            } else if (host.getLayoutType() == EditorCallback.LayoutType.Splicing) {
                if (apiVersion <= Build.VERSION_CODES.N) {
                    itemWidth = screenWidth / 3;
                } else {
                    itemWidth = screenWidth / 5;
                }
            }
        }

        // Every candidate category is built first; the CategoryItem arguments are id, title
        // string, icon drawable, and the drawable used when setting the icon throws. Which of them
        // reach the list depends on the layout type below.
        items = new ArrayList<>();
        CategoryItem sticker = new CategoryItem(1
                , com.fenvaro.lib.photos.editor.EditorStrings.category_sticker, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Sticker_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.sticker_tab_icon);

        CategoryItem image_scale = new CategoryItem(2
                , com.fenvaro.lib.photos.editor.EditorStrings.category_image_scale, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Fill_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.scale_tab_icon);

        CategoryItem image_margin = new CategoryItem(3
                , com.fenvaro.lib.photos.editor.EditorStrings.category_image_margin, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Margin_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.margin_tab_icon);

        CategoryItem sticker_mask_layout = new CategoryItem(19
                , com.fenvaro.lib.photos.editor.EditorStrings.category_sticker_mask_layout, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Mask_Layout_Sticker_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.mask_sticker_tab_icon);

        CategoryItem background = new CategoryItem(5
                , com.fenvaro.lib.photos.editor.EditorStrings.category_background, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Background_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Background_Unselect);

        CategoryItem text = new CategoryItem(6
                , com.fenvaro.lib.photos.editor.EditorStrings.category_text, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Text_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Text_Unselect);

        CategoryItem transform = new CategoryItem(7
                , com.fenvaro.lib.photos.editor.EditorStrings.category_transform, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Transform_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Transform_Unselect);

        CategoryItem enhance = new CategoryItem(8
                , com.fenvaro.lib.photos.editor.EditorStrings.category_enhance, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Enhance_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Enhance_Unselect);

        CategoryItem effect = new CategoryItem(9
                , com.fenvaro.lib.photos.editor.EditorStrings.category_effect, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Effect_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Effect_Unselect);

        CategoryItem dodge = new CategoryItem(16
                , com.fenvaro.lib.photos.editor.EditorStrings.category_dodge, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Dodge_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Dodge_Unselect);

        CategoryItem burn = new CategoryItem(17
                , com.fenvaro.lib.photos.editor.EditorStrings.category_burn, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Burn_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Burn_Unselect);

        CategoryItem shadow = new CategoryItem(18
                , com.fenvaro.lib.photos.editor.EditorStrings.category_shadow, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Shadow_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Shadow_Unselect);

        CategoryItem spring = new CategoryItem(20
                , com.fenvaro.lib.photos.editor.EditorStrings.category_spring, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Spring_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Spring_Unselect);

        CategoryItem blur = new CategoryItem(21
                , com.fenvaro.lib.photos.editor.EditorStrings.category_blur, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Blur_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Blur_Unselect);

        CategoryItem advanced_blur = new CategoryItem(22
                , com.fenvaro.lib.photos.editor.EditorStrings.category_advanced_blur, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Advance_Blur_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Advance_Blur_Unselect);

        CategoryItem border = new CategoryItem(23
                , com.fenvaro.lib.photos.editor.EditorStrings.category_border, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Border_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.Category_Border_Unselect);

        CategoryItem sticker_scale_trim = new CategoryItem(24
                , com.fenvaro.lib.photos.editor.EditorStrings.category_sticker, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Sticker_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.sticker_tab_icon);

        CategoryItem free_mask_layout = new CategoryItem(25
                , com.fenvaro.lib.photos.editor.EditorStrings.category_sticker_mask_layout, com.fenvaro.lib.photos.editor.EditorDrawables.Category_Mask_Layout_Sticker_Unselect,
                com.fenvaro.lib.photos.editor.EditorDrawables.mask_sticker_tab_icon);

        CategoryItem bg_texture = new CategoryItem(32
                , com.fenvaro.lib.photos.editor.EditorStrings.category_background_texture, com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_texture_24dp,
                com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_texture_24dp_unselect);

        CategoryItem bg_texture_transform = new CategoryItem(33
                , com.fenvaro.lib.photos.editor.EditorStrings.category_background_texture_transform, com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_transform_texture_24dp,
                com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_transform_texture_24dp_unselect);

        CategoryItem bg_layout = new CategoryItem(34
                , com.fenvaro.lib.photos.editor.EditorStrings.category_background_layout, com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_layout_24dp,
                com.fenvaro.lib.photos.editor.EditorDrawables.ic_background_layout_24dp);

        // Resulting ids in order: Collage 1, 3, 19, 9, 17, 2, 5, 7, 8; Free 24, 25, 9, 17, 5, 7,
        // 8; Poster 32, 9, 17; Splicing 33, 9, 17, 5, 8 above Android N, otherwise 33, 9, 17, 5,
        // 7, 8; Single 9, 17, 6, 5, 7, 8, 34, 22, 23, 21, 20, 16, 18; any other type 9, 17, 5, 7,
        // 8.
        if (host != null) {
            if (host.getLayoutType() == EditorCallback.LayoutType.Collage) {
                items.add(sticker);
                items.add(image_margin);
                items.add(sticker_mask_layout);
            } else if (host.getLayoutType() == EditorCallback.LayoutType.Free) {
                items.add(sticker_scale_trim);
                items.add(free_mask_layout);
            } else if (host.getLayoutType() == EditorCallback.LayoutType.Poster) {
                // Poster ends up with three items, matching the one-third itemWidth, so together
                // they span the screen width.
                items.add(bg_texture);
            } else if (host.getLayoutType() == EditorCallback.LayoutType.Splicing) {
                items.add(bg_texture_transform);
            }
            items.add(effect);
            items.add(burn);
            if (host.getLayoutType() == EditorCallback.LayoutType.Single) {
                items.add(text);
            }
            if (host.getLayoutType() == EditorCallback.LayoutType.Collage) {
                items.add(image_scale);
            }
            // Above Android N, Splicing leaves out transform, so its five items match the
            // one-fifth itemWidth; Poster skips both branches.
            if (host.getLayoutType() == EditorCallback.LayoutType.Splicing && apiVersion > Build.VERSION_CODES.N) {
                items.add(background);
                items.add(enhance);
            } else if (host.getLayoutType() != EditorCallback.LayoutType.Poster) {
                items.add(background);
                items.add(transform);
                items.add(enhance);
            }

            if (host.getLayoutType() == EditorCallback.LayoutType.Single) {
                items.add(bg_layout);
                items.add(advanced_blur);
                items.add(border);
                items.add(blur);
                items.add(spring);
                items.add(dodge);
                items.add(shadow);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container itself.
        return inflater.inflate(com.fenvaro.lib.photos.editor.EditorLayouts.layout_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(com.fenvaro.lib.photos.editor.EditorIds.category_main_recycler_view);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Only WHITE color mode changes the strip background; other modes keep the layout's own
        // background.
        if(host != null && host.getColorMode() == EditorCallback.ColorMode.WHITE)
            recyclerView.setBackgroundColor(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_background_white));
        // The adapter keeps the same list reference that onCreate filled and that onClick indexes,
        // so adapter positions and items indices agree.
        adapter = new CategoryAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Moves the mark to pos from outside and redraws the old row, if any, and the new one. Before
     * onViewCreated has built the adapter, the call does nothing, not even storing pos.
     */
    public void setSelectedPosition(int pos) {
        if (adapter != null) {
            final int lastSelectedPosition = selectedPosition;
            selectedPosition = pos;
            if (lastSelectedPosition != -1) {
                adapter.notifyItemChanged(lastSelectedPosition);
            }
            adapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Rebinds every row and drops the mark. The rebind runs on RecyclerView's next layout pass, so
     * the rows already read -1 even though it is set after the notify call. Before the adapter
     * exists, nothing changes.
     */
    public void clearSelection() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    /**
     * Immutable category description. Its id drives both the controller call in onClick and the
     * highlight in bind, so two items can share a title and icons (ids 1 and 24, 19 and 25) yet
     * act differently.
     */
    private final class CategoryItem {
        private final int id;
        private final int titleRes;
        private final int iconRes;
        private final int fallbackRes;

        /**
         * The fourth argument is kept as fallbackRes, which bind uses only when setting iconRes
         * throws.
         */
        public CategoryItem(int id, int titleRes, int iconRes, int tabIconRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.fallbackRes = tabIconRes;
        }
    }

    /**
     * Holds one row's title and icon views and acts as that row's click listener.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private ImageView icon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(com.fenvaro.lib.photos.editor.EditorIds.category_main_title);
            icon = itemView.findViewById(com.fenvaro.lib.photos.editor.EditorIds.category_main_icon);
            itemView.setOnClickListener( this);
            // host is used without a check here because holders exist only when items is
            // non-empty, which requires a host. WHITE mode tints once at creation, and bind then
            // recolors per selection state.
            if(host.getColorMode() == EditorCallback.ColorMode.WHITE){
                icon.setColorFilter(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_icon_white));
                title.setTextColor(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_title_white));
            }
        }

        /**
         * Called from onBindViewHolder, which logs and swallows anything thrown here.
         */
        private void bind(CategoryItem item) {
            title.setText(item.titleRes);
            try {
                // If the icon resource cannot be set, the fallback drawable is applied as the
                // background instead.
                icon.setImageResource(item.iconRes);
            } catch (Exception e) {
                icon.setBackgroundResource(item.fallbackRes);
            }
            // The position comes from the holder itself and is compared with the fragment's
            // selectedPosition.
            int position = getAdapterPosition();
            itemView.setSelected(selectedPosition == position);
            // Only ids 1, 2, 3, 24, 32 and 33 get the bright blue title when marked; other marked
            // rows, 25 included, get just the selected view state. Every bind resets the colors,
            // so a recycled row does not keep an old highlight.
            if (selectedPosition == position &&
                    (item.id == 1
                            || item.id == 3
                            || item.id == 2
                            || item.id == 24
                            || item.id == 32
                            || item.id == 33)) {
                title.setTextColor(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.bright_blue));
                if(host.getColorMode() == EditorCallback.ColorMode.WHITE)
                    icon.setColorFilter(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_icon_selected_white));
            } else {
                title.setTextColor(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_title_normal));
                if(host.getColorMode() == EditorCallback.ColorMode.WHITE)
                    icon.setColorFilter(getResources().getColor(com.fenvaro.lib.photos.editor.EditorColors.category_icon_normal_white));
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Locking comes before any check, so even dropped taps leave the panel locked.
                listener.setPanelLocked(true);
            }
            // When EditorUtils.isIntervalPassed(500) reports false, the tap is ignored and busy is
            // cleared.
            if (!EditorUtils.isIntervalPassed(500)) {
                if (listener != null) {
                    listener.setBusy(false);
                }
                return;
            }

            if (listener == null || !listener.isBusy()) {
                int position = getAdapterPosition();
                // This point is also reached when there is no controller; that case skips the
                // dispatch and only redraws the row.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    CategoryItem item = items.get(position);
                    int id = item.id;
                    // Maps ids to controller calls. Ids 3 and 23 both call toggleBorder, and
                    // unlisted ids do nothing.
                    switch (id) {
                        case 1:
                            listener.toggleCollageLayout();
                            break;
                        case 2:
                            listener.toggleRatio();
                            break;
                        case 3:
                            listener.toggleBorder();
                            break;
                        case 4:
                            listener.addBrushLayer();
                            break;
                        case 5:
                            listener.showFreeBackground();
                            break;
                        case 6:
                            listener.addText();
                            break;
                        case 7:
                            listener.showCrop();
                            break;
                        case 8:
                            listener.showFilterAdjust();
                            break;
                        case 9:
                            listener.showStyle();
                            break;
                        case 16:
                            listener.showWhiteBalance();
                            break;
                        case 17:
                            listener.showAdjust();
                            break;
                        case 18:
                            listener.showVignette();
                            break;
                        case 19:
                            listener.pickImage();
                            break;
                        case 20:
                            listener.showSkinSmooth();
                            break;
                        case 21:
                            listener.showFocus();
                            break;
                        case 22:
                            listener.showCutout();
                            break;
                        case 23:
                            listener.toggleBorder();
                            break;
                        case 24:
                            listener.toggleLayoutList();
                            break;
                        case 25:
                            listener.selectImage();
                            break;
                        case 32:
                            listener.togglePosterPanel(true);
                            break;
                        case 33:
                            listener.toggleSplicingPanel(true);
                            break;
                        case 34:
                            listener.showBlurBackground();
                            break;
                        default:
                            break;
                    }
                    // these categories stay marked while their panel is open
                    if ((item.id == 2
                            || item.id == 3
                            || item.id == 1
                            || item.id == 24
                            || item.id == 25) && selectedPosition == -1) {
                        // With nothing marked, the tap that just opened a sticky panel marks its
                        // own row.
                        selectedPosition = position;
                        if (adapter != null) {
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    } else if (item.id != 33 && item.id != 32) {
                        // Any id except 32 and 33 lands here. With nothing marked, a non-sticky
                        // tap changes no mark. Example: with margin (3) marked, tapping effect (9)
                        // calls toggleBorder to close margin, unmarks it and marks effect. Tapping
                        // margin again just unmarks it, since the switch has already toggled its
                        // panel.
                        if (selectedPosition != -1) {
                            CategoryItem existsItem = items.get(selectedPosition);
                            // close the panel of the previously marked category
                            if (item.id != existsItem.id) {
                                // The earlier mark's panel is closed through its own id; 32 and 33
                                // close with togglePosterPanel(false) and
                                // toggleSplicingPanel(false).
                                if (existsItem.id == 2) {
                                    listener.toggleRatio();
                                } else if (existsItem.id == 3) {
                                    listener.toggleBorder();
                                } else if (existsItem.id == 1) {
                                    listener.toggleCollageLayout();
                                } else if (existsItem.id == 24) {
                                    listener.toggleLayoutList();
                                } else if (existsItem.id == 32) {
                                    listener.togglePosterPanel(false);
                                } else if (existsItem.id == 33) {
                                    listener.toggleSplicingPanel(false);
                                }
                            }
                            final int lastSelectedPosition = selectedPosition;
                            selectedPosition = -1;
                            if (adapter != null) {
                                adapter.notifyItemChanged(lastSelectedPosition);
                            }
                            // Only a different category takes over the mark; tapping the marked
                            // one leaves nothing marked.
                            if (item.id != existsItem.id) {
                                selectedPosition = position;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(selectedPosition);
                                }
                            }
                        }
                    } else {
                        // Ids 32 and 33 set the mark to position 0, which is where onCreate places
                        // them in the Poster and Splicing lists, so the mark lands on the tapped
                        // row. The old row and the tapped row are then redrawn.
                        final int lastSelectedPosition = selectedPosition;
                        selectedPosition = 0;
                        if (adapter != null) {
                            if (lastSelectedPosition != -1) {
                                adapter.notifyItemChanged(lastSelectedPosition);
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }
                } else { // no position or no controller
                    // Without a dispatch, only this row is redrawn.
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                }
            } else { // controller is busy
                // A busy controller drops the tap but clears the busy flag, so the next tap passes
                // this check.
                if (listener != null) {
                    listener.setBusy(false);
                }
            }

        }
    }

    /**
     * Shares the fragment's items list; the holders it creates read fragment state (host,
     * selectedPosition, items) directly.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private final List<CategoryItem> categories;
        private final LayoutInflater inflater;

        public CategoryAdapter(Context context, List<CategoryItem> list) {
            inflater = LayoutInflater.from(context);
            categories = list;
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            CategoryItem category = categories.get(position);
            try {
                // A failure in bind, such as a missing resource, is logged and the row keeps
                // whatever it showed before.
                holder.bind(category);
            } catch (Exception e) {
                Log.e("CategoryMainFragment", "resources not found");
            }
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(com.fenvaro.lib.photos.editor.EditorLayouts.layout_category_item, parent, false);
            // Poster and Splicing rows get the fixed itemWidth from onCreate; inflating against
            // parent supplies the layout params that are resized here.
            if (host.getLayoutType() == EditorCallback.LayoutType.Poster
                    || host.getLayoutType() == EditorCallback.LayoutType.Splicing) {
                view.getLayoutParams().width = itemWidth;
            }
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return categories != null ? categories.size() : 0;
        }

    }
}
