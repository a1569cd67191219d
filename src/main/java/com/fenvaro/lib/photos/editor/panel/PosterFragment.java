/*
 * Shows a horizontal strip of poster thumbnails built from the download database's items for one
 * group, and passes the chosen poster's layout and local file path to the editor's effect
 * callback. onCreate reads the starting selection, the image size that forms the group name, and
 * the first-load flag from the arguments. onViewCreated observes that group, and each emission
 * resets items whose file has vanished and then starts LoadPostersTask. That task pairs usable
 * items with the callback's layouts by index, then restores or defaults the selection. The shop
 * button starts a screen for a result that updates selectPath and selectPosition, and hidePanel
 * and showPanel slide the panel and bottom bar vertically.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.editor.AnimResources;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.adapter.ThumbnailAdapter2;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EffectCallback;
import com.fenvaro.lib.photos.editor.poster.PosterElement;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import androidx.collection.SparseArrayCompat;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;

import app.item.BaseItem;
import app.item.StepCounterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PosterFragment extends Fragment implements View.OnClickListener, ThumbnailAdapter2.OnThumbnailSelectedListener {

    /**
     * Set only when the host activity implements EditorCallback; every later use checks it for
     * null.
     */
    private EditorCallback editorActivity;
    /**
     * Taken from the host in onViewCreated; it receives the selected layout and path, plus the
     * busy and dismiss calls.
     */
    private EffectCallback posterCallback;
    /**
     * Layouts keyed by item index: LoadPostersTask looks up key i for the i-th database item, not
     * for the i-th poster.
     */
    private SparseArrayCompat<PosterLayout> posterDataList;

    /**
     * Local path of the chosen poster; it is sent to the shop screen and may be replaced by that
     * screen's result.
     */
    private String selectPath;
    /**
     * Replaced by each LoadPostersTask result, so a poster's index shifts whenever the set of
     * usable items changes.
     */
    private List<PosterElement> posters=new ArrayList<>();
    private ThumbnailAdapter2 posterAdapter;
    /**
     * Index into posters once loaded, with -1 meaning nothing chosen; a value from the arguments
     * may first be treated as an item index.
     */
    private int selectPosition=-1;
    private int posterImageSize;
    private String groupName;

    /**
     * Latest database emission, changed in place when an item's file is missing.
     */
    private List<StepCounterItem> downloadItems=new ArrayList<>();
    private DownloadDao downloadManager;
    /**
     * Set when a missing file was reset or a shop result arrived; the next load then re-finds and
     * reapplies selectPath, and onResume skips its check.
     */
    private boolean needRefresh=false;

    private AppCompatImageView closeButton;
    private RecyclerView posterList;
    private LinearLayout posterContainer;
    private AppCompatImageView toggleButton;
    private RelativeLayout bottomLayout;
    private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
    /**
     * Only assigned for the WHITE mode; otherwise it stays -1.
     */
    private int themeColor = -1;

    private boolean panelVisible = true;
    private ValueAnimator slideAnimator;
    /**
     * Set when the shop result carried only "selectPath", so the next load reapplies it.
     */
    private boolean selectedFromFile = false;

    /**
     * True only when the default locale language is "ar"; a selection then scrolls one item
     * further back.
     */
    private boolean rtlLayout=false;
    /**
     * When true, the first load applies the selection through onThumbnailSelected even if it was
     * not defaulted.
     */
    private boolean initLoad=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity a = getActivity();
        if (a instanceof EditorCallback) {
            editorActivity = (EditorCallback) a;
        }
        Bundle bundle=getArguments();
        if(bundle!=null){
            selectPosition=bundle.getInt("layoutSelectPosition");
            posterImageSize=bundle.getInt("posterImageSize");
            initLoad=bundle.getBoolean("layoutInitLoad");
            // For example, an image size of 3 gives "posterCollage3"; without arguments groupName
            // stays null. It is the group id observed in the database and sent to the shop.
            groupName="posterCollage"+posterImageSize;
        }
        if (editorActivity != null) {
            theme = editorActivity.getColorMode();
        }
        if (theme == EditorCallback.ColorMode.WHITE) {
            getResources().getColor(ColorRes.editor_white_mode_color);
            themeColor = getResources().getColor(ColorRes.editor_white_mode_background);

        } else {
            getResources().getColor(ColorRes.editor_default_mode_color);

        }
        if(Locale.getDefault().getLanguage()!=null){
            if(Locale.getDefault().getLanguage().trim().equals("ar")){
                rtlLayout=true;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle bundle
    ) {
        return inflater.inflate(EditorLayouts.editor_fragment_poster, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton=view.findViewById(EditorIds.editor_poster_shop);
        posterList=view.findViewById(EditorIds.editor_poster_recycler);
        closeButton.setOnClickListener(this);

        RelativeLayout topLayout=view.findViewById(EditorIds.editor_poster_top);
        posterContainer=view.findViewById(EditorIds.editor_poster_layout);
        toggleButton=view.findViewById(EditorIds.editor_poster_toggle);
        toggleButton.setOnClickListener(this);
        bottomLayout=view.findViewById(EditorIds.editor_poster_bottom);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        posterList.setLayoutManager(layoutManager);
        // posterDataList is only set when the host implements EditorCallback; without it
        // LoadPostersTask builds no posters.
        if (editorActivity != null) {
            posterCallback=editorActivity.getEffectCallback();
            posterDataList= posterCallback.getFilterParam();
        }

        // The adapter starts with an empty list; LoadPostersTask later supplies the real list
        // through setItems.
        posterAdapter = new ThumbnailAdapter2(getActivity(), posters);
        posterList.setAdapter(posterAdapter);
        posterAdapter.setOnThumbnailSelectedListener(this);

        downloadManager= DownloadDatabaseHolder.getInstance(getActivity()).getDao();
        DownloadViewModel viewModel= ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(DownloadViewModel.class);
        // The observer is tied to the view's lifecycle, so emissions stop once the view is
        // destroyed.
        viewModel.getStickersByGroupId(groupName).observe(getViewLifecycleOwner(), new Observer<List<StepCounterItem>>() {
            @Override
            public void onChanged(List<StepCounterItem> items) {
                if(items!=null&&downloadItems!=null){
                    downloadItems.clear();
                    downloadItems.addAll(items);
                    for(int i=0;i<downloadItems.size();i++){
                        StepCounterItem item=downloadItems.get(i);
                        item.getId();
                        String name=item.getLocalPath();
                        // A downloaded item whose file is gone is reset to the not-downloaded state
                        if(item.getType()==2&&!TextUtils.isEmpty(name)){
                            File file=new File(name);
                            if(!file.exists()){
                                needRefresh=true;
                                item.setType(1);
                                item.setProgress(0);
                                item.setDownloadState(0);
                                downloadItems.set(i,item);
                            }
                        }
                    }
                    // A copy is passed so that the next emission's clear and addAll on
                    // downloadItems cannot change the list the background loop is reading.
                    new LoadPostersTask(new ArrayList<>(downloadItems)).execute();
                }
            }
        });

        if (theme != EditorCallback.ColorMode.DEFAULT) {
            posterContainer.setBackgroundColor(themeColor);
            closeButton.setColorFilter(getResources().getColor(ColorRes.editor_themed_icon_color));
            toggleButton.setImageResource(EditorDrawables.editor_ic_poster_toggle_themed);

        } else {
            toggleButton.setImageResource(EditorDrawables.editor_ic_poster_toggle);
        }
    }

    /**
     * doInBackground builds the poster list off the main thread; onPostExecute runs on the main
     * thread, swaps it in and resolves the selection.
     */
    class LoadPostersTask extends AsyncTask<String, String, String> {
        private final List<StepCounterItem> items;
        private final List<PosterElement> loaded = new ArrayList<>();

        LoadPostersTask(List<StepCounterItem> items) {
            this.items = items;
        }

        @Override
        protected String doInBackground(String... params) {
            if (items != null) {
                if (loaded.size()>0) {
                    loaded.clear();
                }
                for (int i = 0; i < items.size(); i++) {
                    StepCounterItem item = items.get(i);
                    // Only items whose type is 0 or 2 and that have a non-empty local path become
                    // thumbnails. The poster keeps index i as its priority, so later indexes into
                    // posters need not equal indexes into downloadItems.
                    if ((item.getType() == 0 || item.getType() == 2)&&!TextUtils.isEmpty(item.getLocalPath())) {
                        // Items without a layout under their index are skipped. For example, with
                        // item 0 of type 1, item 1 of type 2 with a path and item 2 of type 0 with
                        // a path, the posters are items 1 and 2, and poster index 0 refers to item
                        // 1.
                        if (posterDataList != null)   {
                            PosterLayout posterLayer=  posterDataList.get(i);
                            if(posterLayer!=null){
                                PosterElement element=new PosterElement();
                                element.setPriority(i);
                                element.setName(posterLayer.getAssetPath());
                                element.setLayer(posterLayer);
                                element.setTag(item);
                                loaded.add(element);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            posters = loaded;
            // A selection beyond the posters but within the items is read as an item index and
            // mapped to a poster by path. For example, selectPosition 2 with two posters finds
            // item 2's path at poster index 1; if the path is not found, the result is -1.
            if(items!=null&&selectPosition>=posters.size()&&selectPosition<items.size()){
                StepCounterItem item=items.get(selectPosition);
                selectPath=item.getLocalPath();
                selectPosition=  findPosterIndex(selectPath);

            }

            // The list may have shifted since selectPath was chosen, so its index is looked up
            // again before it is reapplied.
            if(needRefresh||selectedFromFile){
                selectedFromFile=false;
                selectPosition=findPosterIndex(selectPath);
                needRefresh=false;
                applySelectedPath(selectPath);
            }
            boolean isDefaultSelected=false;
            // With no match, the first poster is highlighted and, below, applied; on an empty list
            // onThumbnailSelected(0) fails its bounds check and does nothing.
            if(selectPosition==-1){
                selectPosition=0;
                isDefaultSelected=true;
            }
            posterAdapter.setItems(posters,selectPosition);
            posterList.scrollToPosition(selectPosition);

            if(isDefaultSelected||initLoad){
                initLoad=false;
                onThumbnailSelected(selectPosition);

            }
        }
    }
    /**
     * Highlights selectPosition and passes that poster's layout with the given path to the
     * callback; it does nothing while selectPosition is -1, when the position is out of range, or
     * when the path is empty.
     */
    public void applySelectedPath(String path){
        if(posterCallback!=null&&selectPosition!=-1){
            posterAdapter.selectPosition(selectPosition);
            if(posters!=null){
                if(selectPosition<posters.size()){
                    PosterElement selectedPoster=posters.get(selectPosition);
                    PosterLayout posterLayer=selectedPoster.getLayer();
                    if(!TextUtils.isEmpty(path)&&posterLayer!=null) {
                          posterCallback.addFilterItem(posterLayer, path,selectPosition);
                    }
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onThumbnailSelected(int position) {
        // The position is stored even when it is out of range for posters, in which case nothing
        // else happens.
        this.selectPosition=position;
        if(posterCallback!=null){
            if(posters!=null&&position<posters.size()){
                PosterElement selectedPoster=posters.get(position);
                // The path comes from the poster's database item (its tag), not from the poster's
                // name.
                selectPath=selectedPoster.getTag().getLocalPath();
                PosterLayout posterLayer=selectedPoster.getLayer();
                if(selectPath!=null&&posterLayer!=null) {
                    posterCallback.addFilterItem(posterLayer, selectPath,position);
                }
                // In RTL the strip scrolls to the item before the selection; other layouts do not
                // scroll here.
                if(selectPosition>=1){
                    if(rtlLayout){
                        posterList.smoothScrollToPosition(selectPosition-1);
                    }
                }
            }
        }
    }

    /**
     * Returns the first poster whose tag's local path equals path, or -1 for an empty path or none.
     */
    private int findPosterIndex(String path) {
        for (int i = 0; i < posters.size(); i++) {
            BaseItem it = posters.get(i).getTag();
            if (!TextUtils.isEmpty(path) && path.equals(it.getLocalPath())) {
                return i;
            }
        }
        return -1;
    }

    private void updateToggleState() {
        // The toggle shows as selected while the panel is hidden.
        toggleButton.setSelected(!panelVisible);
    }

    /**
     * Animates translationY of the container and bottom bar from the container's current height to
     * 0 over 500 ms and re-enables thumbnail clicks; unlike hidePanel it does not check
     * panelVisible first.
     */
    private void showPanel() {
        if (posterContainer != null) {
            int h = posterContainer.getHeight();
            posterAdapter.setClickable(true);
            slideAnimator = ValueAnimator.ofFloat(1f * h, 0f);
            slideAnimator.setDuration(500);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    posterContainer.setTranslationY(val);
                    bottomLayout.setTranslationY(val);
                }
            });
            slideAnimator.start();

            panelVisible = true;
            updateToggleState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();

        // Only the request started in onClick uses code 33; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            String resultPath = data.getStringExtra("posterPath");
            String selectedPath = data.getStringExtra("selectPath");
            selectPath = resultPath;
            // "posterPath" takes precedence; "selectPath" is used only when the first is empty.
            if (TextUtils.isEmpty(selectPath) && !TextUtils.isEmpty(selectedPath)) {
                selectPath = selectedPath;
                selectedFromFile = true;
            }
            // The poster may not be loaded yet, giving -1, so applySelectedPath does nothing;
            // needRefresh makes the next load re-find and reapply the path.
            selectPosition = findPosterIndex(selectPath);
            needRefresh = true;
            applySelectedPath(selectPath);
            if (selectPosition >= 0) {
                posterList.scrollToPosition(selectPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The shop receives the current selection, group and path, and its result returns through
        // onActivityResult.
        if (id == EditorIds.editor_poster_shop) {
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, PosterShopActivity.class);
                intent.putExtra("selectPosition", selectPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                startActivityForResult(intent, 33);
                activity.overridePendingTransition(AnimResources.editor_shop_enter, AnimResources.editor_shop_exit);
            }

        } else if (id == EditorIds.editor_poster_toggle) {
            // This button dismisses the panel through the callback rather than calling
            // togglePanel.
            if (posterCallback != null) {
                posterCallback.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a refresh is pending or when the selection lies beyond the item list.
        if (downloadItems == null || selectPosition >= downloadItems.size()
                || needRefresh) {
            return;
        }
        boolean needFix = false;

        // Only a selection above 0 triggers the missing-file check.
        if (selectPosition > 0 ) {
            // Downloaded items whose file was deleted are handed back to the database
            for (int i = 0; i < downloadItems.size(); i++) {
                StepCounterItem tmp = downloadItems.get(i);
                String selectPath = tmp.getLocalPath();
                if (!TextUtils.isEmpty(selectPath)) {
                    File file = new File(selectPath);
                    if (tmp.getType() == 2 && !file.exists()) {
                        needFix = true;
                        tmp.setType(1);
                        tmp.setProgress(0);
                        tmp.setDownloadState(0);
                        // Each reset item is written back to the database on its own thread, off
                        // the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadManager != null) {
                                    downloadManager.insertItem(tmp);
                                }
                            }
                        }).start();
                    }
                }
            }
            // Only the adapter's highlight moves to the first item here; the editor callback is
            // not told.
            if (needFix) {
                selectPosition = 0;
                if (posterAdapter != null) {
                    posterAdapter.setSelectedPosition(selectPosition);
                }
            }
        }

    }

    /**
     * Slides both views from 0 down to the container's height and disables clicks. With
     * revertEditor, setBusy(false) follows the animation's end, while a call on an already hidden
     * panel sets busy to true at once. panelVisible flips when the animation starts, not when it
     * ends.
     */
    public void hidePanel(final int duration, final boolean revertEditor) {
        if (posterContainer != null && panelVisible) {
            int h = posterContainer.getHeight();
            posterAdapter.setClickable(false);
            slideAnimator = ValueAnimator.ofFloat(0f, h * 1f);
            slideAnimator.setDuration(duration);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();

                    posterContainer.setTranslationY(val);
                    bottomLayout.setTranslationY(val);
                }
            });
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (posterCallback != null && revertEditor) {
                        posterCallback.setBusy(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            slideAnimator.start();
            panelVisible = false;
            updateToggleState();

        } else {
            if (posterCallback != null && revertEditor) {
                posterCallback.setBusy(true);
            }
        }
    }

    /**
     * Hides without touching the busy state, because revertEditor is false.
     */
    public void togglePanel(int duration) {
        if (panelVisible) {
            hidePanel(duration, false);
        } else {
            showPanel();
        }
    }

}
