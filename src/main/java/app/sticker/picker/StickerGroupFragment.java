/*
 * Shows one sticker group as a pane with a three-column grid, a title, a count and download
 * controls, and starts and follows the group's download through WorkManager. The arguments give a
 * layout type and a group name. onViewCreated then wires the views and observes three sources: a
 * database row for the card colour and title, a view model for the downloaded flag and sticker
 * list, and WorkManager infos tagged with the group name. The int downloadState is shared by these
 * observers and the click handler: 0 is set when not downloaded, 1 on a download tap, 2 while
 * running, 3 on failure and 4 on success. onAttach must fetch the WorkManager before onViewCreated
 * calls observeWork.
 */
package app.sticker.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;

import app.item.ExtraItem;
import app.item.TimedItem;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.adapter.PhotoAdapter;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.shop.listener.DismissListener;

import java.util.List;

public class StickerGroupFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate: 0 picks the card layout and enables card tinting, 1
     * picks the plain layout.
     */
    private int backgroundType = 0;
    private String groupName;

    private PhotoAdapter adapter;
    private RequestManager requestManager;
    private AppCompatTextView completedText;
    private DismissListener callback;

    //Download
    private WorkManager workManager;
    /**
     * Only the values 0 to 4 are assigned. onClick starts a download only from 0 or 3, and RUNNING
     * updates are ignored once it is 3 or 4.
     */
    private int downloadState;
    private DownLoadProgressView progressView;
    private AppCompatTextView downloadButton;
    /**
     * The highest whole percentage drawn so far. It only rises while running and is reset to 0 on
     * failure, so a retry starts drawing from 0 again.
     */
    private int progress = 0;

    /**
     * Answers true when there is no context or no ConnectivityManager, so the check blocks only
     * when the system can be asked and reports no usable network.
     */
    private boolean isNetworkAvailable() {
        Context context = getContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }

            // From API 23 the active network's transports are checked. A network with capabilities
            // but none of cellular, Wi-Fi or VPN counts as unavailable, while missing capabilities
            // count as available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
                if (activeNetwork == null) {
                    return false;
                }
                return capabilities == null || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            } else {
                // Before API 23 the older NetworkInfo API is used, and there must be an active
                // network that reports itself available.
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
            }
        }
        return true;
    }

    /**
     * The two values are stored as fragment arguments under the keys onCreate reads. The platform
     * restores arguments, so they survive the fragment being recreated.
     */
    public static StickerGroupFragment newInstance(int backgroundType, String groupName) {
        StickerGroupFragment fragment = new StickerGroupFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("key-group-name", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored here so that it is already set when observeWork first runs from onViewCreated.
        this.workManager = WorkManager.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type falls back to 0, the card layout.
            this.backgroundType = bundle.getInt("key-background-type", 0);
            this.groupName = bundle.getString("key-group-name");
        }
        // Glide requests made through this manager follow the fragment's lifecycle, and the
        // adapter receives it.
        this.requestManager = Glide.with(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Type 0 uses the card layout and type 1 the plain one. Any other value returns a null
        // view, and onViewCreated is then never reached.
        if (backgroundType == 0) {
            view = inflater.inflate(ShopLayouts.groupWithCard, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(ShopLayouts.groupPlain, container, false);
        }
        if (view != null) {
            // Registering a listener makes the root clickable, so taps on its empty area stop
            // there. onClick acts only on the three ids it checks.
            view.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The LiveData is bound to the view lifecycle owner, so the observer is removed when the view
     * is destroyed. Calling this before a view exists would fail, because getViewLifecycleOwner
     * then throws.
     */
    private void observeWork() {
        if (workManager != null) {
            workManager.getWorkInfosByTagLiveData(groupName).observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                @Override
                public void onChanged(List<WorkInfo> workInfos) {
                    if (workInfos != null && workInfos.size() > 0) {
                        // Only the first WorkInfo of the group's tag is read. Work is tagged with
                        // the group name, so each group has its own progress stream.
                        WorkInfo workInfo = workInfos.get(0);
                        if (workInfo != null) {
                            // The progress data is read for every state, but its group name and
                            // values are only used in the RUNNING case.
                            androidx.work.Data data = workInfo.getProgress();
                            String key = data.getString("key-download-group-name");
                            switch (workInfo.getState()) {
                                // SUCCEEDED does not check the group name key, unlike RUNNING,
                                // and it uses progressView and completedText without null
                                // checks.
                                case SUCCEEDED: {
                                    downloadState = 4;
                                    progressView.setVisibility(View.GONE);
                                    progressView.setProgress(0);
                                    progressView.setText(ShopStrings.downloaded);
                                    completedText.setVisibility(View.VISIBLE);
                                }
                                break;
                                case FAILED: {
                                    // A failure is applied only when this fragment started the
                                    // download (state 1) or saw it running (state 2). A failed work
                                    // carries no group name; it is this group's by its tag.
                                    if (downloadState == 1 || downloadState == 2) {
                                        progress = 0;
                                        downloadState = 3;
                                        if (progressView != null) {
                                            progressView.setVisibility(View.GONE);
                                            progressView.setProgress(0);
                                        }
                                        if (downloadButton != null) {
                                            downloadButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                break;
                                case RUNNING: {
                                    // Running updates are applied only when the worker's progress
                                    // names this group, and only when its own state value is 2.
                                    if (key != null && key.equals(groupName)) {
                                        int state = data.getInt("key-download-state", 0);
                                        if (state == 2) {
                                            // A late RUNNING update cannot undo a failure or
                                            // success already shown. Updates are also dropped
                                            // while the network check fails.
                                            if (downloadState != 3 && downloadState != 4 && isNetworkAvailable()) {
                                                downloadState = 2;
                                                // The float percentage is truncated: 42.7 becomes
                                                // 42. With 40 already drawn, an update of 35 changes
                                                // nothing, while 42 is drawn.
                                                int newProgress = (int) data.getFloat("key-download-progress", 0.0F);
                                                progressView.setVisibility(View.VISIBLE);
                                                downloadButton.setVisibility(View.GONE);
                                                if (newProgress > progress) {
                                                    // `progress` is stored at once, before the update
                                                    // is posted to the progress view, so a later update
                                                    // is compared with the newest value.
                                                    progress = newProgress;
                                                    progressView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressView.setProgress(newProgress);
                                                            progressView.setText(newProgress + "%");
                                                        }
                                                    });

                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each null along the chain (holder, listener, activity) ends the flow silently. The listener
     * receives the activity, this fragment and two fixed ints.
     */
    private void launchShopFlow() {
        ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
        if (holder != null) {
            ShopCallbackListener callback = holder.getListener();
            if (callback != null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    callback.showFragment(activity, this, 1, 1);
                }
            }
        }
    }

    /**
     * The host is kept only if it implements DismissListener. Otherwise callback stays null and
     * the close button does nothing.
     */
    private void attachCallback(Context context) {
        if (context instanceof DismissListener) {
            this.callback = (DismissListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(ShopIds.stickerList);
        AppCompatTextView groupNameText = view.findViewById(ShopIds.groupTitle);
        AppCompatTextView countText = view.findViewById(ShopIds.stickerCount);
        AppCompatImageView closeImgeView = view.findViewById(ShopIds.closeButton);
        // These lookups assume both layouts contain every id. The download button, close button
        // and completed text all route their clicks to onClick.
        downloadButton = view.findViewById(ShopIds.downloadButton);
        downloadButton.setOnClickListener(this);
        progressView = view.findViewById(ShopIds.downloadProgress);
        closeImgeView.setOnClickListener(this);
        completedText = view.findViewById(ShopIds.completedText);
        completedText.setOnClickListener(this);
        Context context = getContext();
        if (context != null) {
            attachCallback(context);
            // Supplies localized group names, which take precedence over the English name from the
            // database row.
            final ConfigDownloadManager config = ConfigDownloadManager.getInstance(context);
            if (backgroundType == 0) {
                CardView cardView = view.findViewById(ShopIds.groupCard);
                DownloadDatabaseHolder databaseHolder = DownloadDatabaseHolder.getInstance(context);
                // Observes the stored row for this group. Each change re-tints the card background
                // and resets the title, but only when the row carries a colour string.
                databaseHolder.getDao().getTaskLiveByKey(groupName).observe(getViewLifecycleOwner(), new Observer<ExtraItem>() {
                    @Override
                    public void onChanged(ExtraItem extraItem) {
                        String backgroundColor = extraItem.getBgColor();
                        if (backgroundColor != null) {
                            PorterDuffColorFilter porterDuffColorFilter;
                            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB".
                            // SRC_ATOP paints the colour over the drawable's opaque pixels, so the
                            // card keeps its shape.
                            porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC_ATOP);
                            Drawable drawable = cardView.getBackground();
                            drawable.setColorFilter(porterDuffColorFilter);
                            String localeName = config.getValue(groupName);
                            if (localeName != null) {
                                groupNameText.setText(localeName);
                            } else {
                                groupNameText.setText(extraItem.getEnName());
                            }
                        }
                    }
                });
            }
            // The adapter is created only when a context exists. The sticker observer below checks
            // for it before filling the grid.
            adapter = new PhotoAdapter(getActivity(), requestManager, true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            // Without a context neither the localized name nor the database row is available, so
            // the raw group name is shown as the title.
            groupNameText.setText(groupName);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // create builds a new DownloadViewModel directly instead of taking one from a
            // ViewModelProvider store, so each view creation gets its own instance.
            DownloadViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                    .create(DownloadViewModel.class);
            viewModel.getFreeGroup(groupName).observe(getViewLifecycleOwner(), new Observer<ExtraItem>() {
                @Override
                public void onChanged(ExtraItem extraItem) {
                    // A downloaded group shows the completed text in place of the download button.
                    // The same state 4 is set when the work succeeds.
                    if (extraItem != null && extraItem.isDownloaded()) {
                        downloadState = 4;
                        downloadButton.setVisibility(View.GONE);
                        completedText.setVisibility(View.VISIBLE);
                    } else {
                        // A download in progress (state 2) keeps its progress view. Any other
                        // state is reset to 0 and the download button is shown again.
                        if (downloadState != 2) {
                            downloadState = 0;
                            downloadButton.setVisibility(View.VISIBLE);
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            viewModel.getFreeStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List<TimedItem>>() {
                @Override
                public void onChanged(final List<TimedItem> photos) {
                    // A null or empty list leaves the count text and the grid unchanged.
                    if (photos != null && photos.size() > 0) {
                        countText.setText(getString(ShopStrings.stickerCount, photos.size()));
                        if (adapter != null) {
                            // Posting delays the sizing until the grid has been laid out, when
                            // getWidth returns its real width rather than 0. A width of 1080 px
                            // gives items of 360 px, one third each, to match the three-column
                            // layout.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int w = recyclerView.getWidth();
                                    adapter.setItemSize(w / 3);
                                    adapter.setPhotos(photos);
                                }
                            });
                        }
                    }
                }
            });
        }
        // Runs last, after every view field used by the work observer has been assigned.
        observeWork();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is passed on, together with this group's
        // name, to the shop callback listener.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
            if (holder != null) {
                ShopCallbackListener callback = holder.getListener();
                if (callback != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        callback.handleIntent(activity, data, groupName);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing is left entirely to the host's DismissListener; the fragment does not remove
        // itself.
        if (id == ShopIds.closeButton) {
            if (callback != null) {
                callback.onDismiss();
            }
        } else if (id == ShopIds.downloadButton) {
            Context context = getContext();
            if (context != null) {
                if (isNetworkAvailable()) {
                    // Taps while a download is queued, running or finished (states 1, 2 and 4) are
                    // ignored. A failed download (3) can be retried.
                    if (downloadState == 0 || downloadState == 3) {
                        downloadState = 1;
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setText("0%");
                        // The work is enqueued under this group's name, which is also the tag
                        // observeWork follows and the name RUNNING progress must carry.
                        DownLoadGroupWork.enqueueGroupWork(context, groupName, "sticker");
                        // This observes the same work name again, on top of the observer already
                        // added in onViewCreated, so the same update can reach more than one observer.
                        observeWork();
                    }
                } else {
                    // Offline taps only show a toast. downloadState and the views stay as they
                    // are.
                    Toast.makeText(context, ShopStrings.noNetwork, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == ShopIds.completedText) {
            Activity activity = getActivity();
            if (activity != null) {
                // Inside StickerShowActivity the tap opens the shop flow. Any other host is
                // finished with RESULT_OK and the group name, under the same key the arguments
                // use.
                if (activity instanceof StickerShowActivity) {
                    launchShopFlow();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("key-group-name", groupName);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
