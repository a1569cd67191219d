/*
 * Lists all free sticker groups, with a toolbar that closes the host activity and an empty message
 * when there are none. The layout comes from a background type in the arguments, and wide displays
 * get a two-column grid. Pack taps go to the host activity when it implements PackSelectListener.
 * When a "needUpdate" flag in the app's preferences is set, creating the view also shows a
 * non-cancelable dialog built from a callback holder, which onDestroyView dismisses.
 */
package app.sticker.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;

import app.adapter.PackSelectListener;
import app.adapter.StickerAdapter2;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.item.ExtraItem;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;

import java.util.List;

public class StickerStoreFragment extends Fragment {

    /**
     * Read once in onAttach from preferences named after the package; it is false when the key is
     * absent.
     */
    private boolean needUpdate;
    private boolean showToolbar = true;
    private SharedPreferences preferences;
    private int backgroundType;
    private Dialog updateDialog;

    /**
     * Types 0 and 1 select the two store layouts, and showToolbar false hides the toolbar.
     */
    public static StickerStoreFragment newInstance(int backgroundType, boolean showToolbar) {
        StickerStoreFragment fragment = new StickerStoreFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putBoolean("key-need-toolbar", showToolbar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        needUpdate = preferences.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            backgroundType = args.getInt("key-background-type", 0);
            // No default is given here, so arguments without the key turn the toolbar off. With no
            // arguments at all, the field stays true.
            showToolbar = args.getBoolean("key-need-toolbar");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any other type returns no view, and the fragment then skips onViewCreated, so neither
        // the list nor the dialog appears.
        if (backgroundType == 0) {
            return inflater.inflate(ShopLayouts.STORE_LAYOUT_DEFAULT, container, false);
        } else if (backgroundType == 1) {
            return inflater.inflate(ShopLayouts.STORE_LAYOUT_ALT, container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(ShopIds.STORE_RECYCLER);
        Toolbar toolbar = view.findViewById(ShopIds.TOOLBAR);
        toolbar.setTitle(ShopStrings.STORE_TITLE);
        // Navigation taps finish the whole host activity rather than only removing this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }

        });

        if (!showToolbar) {
            toolbar.setVisibility(View.GONE);
        }
        AppCompatTextView emptyView = view.findViewById(ShopIds.EMPTY_VIEW);


        Activity activity = getActivity();

        RequestManager requestManager = Glide.with(this);
        StickerAdapter2 adapter = new StickerAdapter2(getContext(), requestManager);
        if (activity instanceof PackSelectListener) {
            adapter.setListener((PackSelectListener) activity);
        }
        adapter.setLayoutType(backgroundType);
        recyclerView.setAdapter(adapter);
        Context context = getContext();
        if (context != null) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(metrics);
            // Columns depend on raw display width: 2560 px gives a two-column grid and 1080 px a
            // vertical list. Without a context, no layout manager is set.
            if (metrics.widthPixels > 1920) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            }
        }

        if (activity != null) {
            // ViewProvider.get scopes the model to this fragment, so the same instance survives
            // configuration changes while the fragment lives.
            DownloadViewModel listViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(DownloadViewModel.class);
            listViewModel.getAllFreeGroups().observe(getViewLifecycleOwner(), new Observer<List<ExtraItem>>() {
                @Override
                public void onChanged(List<ExtraItem> extraItems) {
                    if (extraItems != null) {
                        // An empty list only shows the empty view and does not clear the adapter,
                        // so items from an earlier non-empty update stay.
                        if (extraItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            adapter.setStickers(extraItems);
                        }
                    }
                }
            });
        }
        // Runs every time the view is created while the flag is set; nothing here clears the flag.
        if (needUpdate) {
            ShopCallbackHolder callbackHolder = ShopCallbackUtil.createHolder();
            if (callbackHolder != null) {
                ShopCallbackListener callback = callbackHolder.getListener();
                if (callback != null) {
                    // The value is used as a drawable resource id, and -1 keeps the image from the
                    // dialog layout.
                    int resId = callback.getType();
                    if (context != null) {
                        View dialogView = LayoutInflater.from(context).inflate(ShopLayouts.DIALOG_LAYOUT, null);
                        AppCompatImageView imageView = dialogView.findViewById(ShopIds.DIALOG_IMAGE);
                        if (resId != -1) {
                            imageView.setImageResource(resId);
                        }
                        Dialog dialog;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Not cancelable, so the back button and outside taps leave it open; only
                        // the negative button dismisses it.
                        builder.setCancelable(false);
                        builder.setView((android.view.View) null);
                        dialog = builder.create();
                        // Kept so onDestroyView can dismiss the dialog together with the view.
                        updateDialog = dialog;
                        // Showing first lets the AlertDialog install its own layout, and
                        // setContentView afterwards replaces that layout with dialogView.
                        dialog.show();
                        dialog.setContentView(dialogView);
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;
                        int height = metrics.heightPixels;
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
                        dialogWindow.setGravity(Gravity.CENTER);
                        // Sizes the window to 90% of the display width and 30% of its height, e.g.
                        // 1080×2340 gives 972×702 px.
                        attributes.width = (int) (width * 0.9);
                        attributes.height = (int) (height * 0.3);
                        dialog.getWindow().setAttributes(attributes);

                        View tvNegative = dialogView.findViewById(ShopIds.DIALOG_NEGATIVE);
                        tvNegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        View tvPos = dialogView.findViewById(ShopIds.DIALOG_POSITIVE);
                        tvPos.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hands the context to the callback and leaves the dialog showing.
                                callback.initialize(context);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops the dialog window from outliving the view it belongs to. The
        // reference is dropped in either case.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
