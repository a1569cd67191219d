/*
 * Shows the outcome of saving an image: onIndexChanged drives a percentage label and
 * CircleProgressBar, and onUriPicked takes the saved Uri, hides the progress views and loads a
 * thumbnail, or loads an error image and deletes the file when the result is unusable. A grid of
 * ShareTarget entries, built in onCreate from installed apps, sends the image with ACTION_SEND.
 * Other taps start a custom share action, hand the Uri back to the host, or open
 * ZoomImageActivity. imageUri and the saving flag tie these paths together. onCreate must run
 * before onViewCreated, which uses its adapter and progress prefix, and onUriPicked returns early
 * until the views exist.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.adapter.ColorAdapter;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.lib.photos.editor.widget.MyGridLayoutManager;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * Acts as its own listener for taps on share targets, for the Uri and progress reported by the
 * host, and for clicks on the share button, the edit button and the image.
 */
public class ImageResultFragment extends Fragment implements ColorAdapter.OnColorSelectListener, UriCallback, View.OnClickListener {
    private CircleProgressBar progressBar;
    private ImageView imageView;
    private AppCompatImageView actionButton;
    private Uri imageUri;
    private String progressPrefix;
    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    /**
     * Stays 0 when no arguments are set; only the value 1 changes behaviour here.
     */
    private int saveType;
    private List<ShareTarget> shareTargets;
    private View accentView;
    private TextView progressText;
    private ImageView shareButton;
    private EditorCallback editorListener;
    private AppCompatImageView thumbnailView;
    private FrameLayout adContainer;
    private AdView adView;
    private LinearLayout bottomContainer;
    private AppCompatTextView labelText;
    private View topDivider;
    private View bottomDivider;
    /**
     * Set true by loadFileThumbnail when the saved result is unusable and reset by each
     * onUriPicked; while true, tapping the image does nothing and onResume leaves thumbnailView
     * hidden.
     */
    private boolean saving = false;
    private EditorCallback.ColorMode styleMode = EditorCallback.ColorMode.DEFAULT;
    private int tintColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private Toolbar toolbar;
    /**
     * Rebuilt on every image tap in onClick, so the value prepared in onUriPicked is replaced
     * before it is used.
     */
    private ActivityOptions transitionOptions;

    /**
     * getApplicationInfo with flag 8192 throws NameNotFoundException for an unknown package, which
     * becomes false; a detached fragment also gives false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = null;
        if (getContext() == null) return false;
        packageManager = getContext().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false only when both the write and the read permission are denied, and in that case
     * first opens this app's system settings page so the user can grant them; if either permission
     * is held it returns true.
     */
    private boolean checkStoragePermission() {
        int writePermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED && readPermission != PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            return false;
        }
        return true;
    }

    // shows the error image and removes the unusable saved file
    private void loadFileThumbnail(int thumbnailSize, File file) {
        // Hiding the thumbnail and setting saving keep the error state in place: onResume will not
        // show the thumbnail again and image taps will not open the zoom view.
        thumbnailView.setVisibility(View.INVISIBLE);
        saving = true;
        com.bumptech.glide.Glide.with(getActivity())
                .load(R.drawable.ic_image_error)
                .override(thumbnailSize, thumbnailSize)
                .centerCrop()
                .into(imageView);

        // Deletion needs a resolved path and the permission check; when both permissions are
        // denied the settings page opens and the file is left in place.
        if (file != null && checkStoragePermission()) {
            boolean deleted = false;
            try {
                // A file that is already missing counts as deleted.
                deleted = file.delete() || !file.exists();
                // Removes the provider entry behind imageUri as well as the file on disk, so the
                // result is dropped from the media index too.
                if(requireActivity() != null && requireActivity().getContentResolver() != null) {
                    getActivity().getContentResolver().delete(imageUri, null, null);
                }
            } catch (SecurityException ex) {
                // A SecurityException from either delete suppresses the success toast and shows
                // the exception message instead.
                deleted = false;
                Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
            if (deleted) {
                Toast.makeText(getActivity(), getResources().getString(R.string.image_invalid_deleted), Toast.LENGTH_SHORT).show();
            }
            // Rescans the path so the media store notices that the file is gone; the completion
            // callback is empty, so nothing waits on the scan.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });
        }
    }

    /**
     * Fills shareTargets in a fixed order, adding each app entry only when the package named by
     * its string resource is installed. The red entry is considered only when saveType is 1, and
     * the generic entry is always last. Example: saveType 0 with only the blue and pink apps
     * installed gives blue, pink, more.
     */
    private void buildShareTargets(Context context) {
        Resources resources = context.getResources();
        shareTargets = new ArrayList<>();
        ShareTarget shareTarget = new ShareTarget(R.drawable.ic_share_blue, "#00a3ff", R.string.share_label_blue, R.string.share_package_blue);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        if (saveType == 1) {
            shareTarget = new ShareTarget(R.drawable.ic_share_red, "#e53824", R.string.share_label_red, R.string.share_package_red);
            if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
                shareTargets.add(shareTarget);
            }
        }

        shareTarget = new ShareTarget(R.drawable.ic_share_indigo, "#4267b2", R.string.share_label_indigo, R.string.share_package_indigo);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        shareTarget = new ShareTarget(R.drawable.ic_share_pink, "#e22c7e", R.string.share_label_pink, R.string.share_package_pink);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        shareTarget = new ShareTarget(R.drawable.ic_share_green, "#41e960", R.string.share_label_green, R.string.share_package_green);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        shareTarget = new ShareTarget(R.drawable.ic_share_lime, "#4ecd00", R.string.share_label_lime, R.string.share_package_lime);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        shareTarget = new ShareTarget(R.drawable.ic_share_crimson, "#e12e39", R.string.share_label_crimson, R.string.share_package_crimson);
        if (isPackageInstalled(resources.getString(shareTarget.getPackageNameRes()))) {
            shareTargets.add(shareTarget);
        }

        // generic share through the system chooser, always offered
        shareTarget = new ShareTarget(R.drawable.ic_share_more, "#787a7f", R.string.share_label_more, 0);
        // Its package resource is 0, so onColorSelected recognises this entry by its icon and
        // skips the package lookup.
        shareTargets.add(shareTarget);
    }

    /**
     * The "save_type" argument is read again in onCreate and sets the second share target and the
     * share button.
     */
    public static ImageResultFragment newInstance(int saveType) {
        ImageResultFragment f = new ImageResultFragment();
        Bundle args = new Bundle();
        args.putInt("save_type", saveType);
        f.setArguments(args);
        return f;
    }

    /**
     * Loads imageUri into imageView as a centre-cropped square of thumbnailSize pixels;
     * thumbnail(0.2f) shows a fifth-size version first, and a failed decode shows the error
     * drawable.
     */
    private void loadUriThumbnail(int thumbnailSize) {
        thumbnailView.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(getActivity())
                .load(imageUri)
                .error(R.drawable.ic_image_error)
                .placeholder(R.mipmap.ic_image_placeholder)
                .override(thumbnailSize, thumbnailSize)
                .centerCrop()
                .thumbnail(0.2f)
                .into(imageView);
    }

    /**
     * Sends imageUri with ACTION_SEND through the system chooser, limited to the target's package
     * for app entries.
     */
    @Override
    public void onColorSelected(ShareTarget shareTarget) {
        Context context = getContext();
        if (context == null || imageUri == null) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        ContentResolver contentResolver = context.getContentResolver();
        String type = contentResolver.getType(imageUri);
        // Installation is checked again here because shareTargets was built in onCreate; if the
        // app is gone, a toast appears and nothing is sent.
        if (shareTarget.getIconRes() != R.drawable.ic_share_more) {
            String packageName = context.getString(shareTarget.getPackageNameRes());
            try {
                context.getPackageManager().getApplicationInfo(packageName, 8192);
                shareIntent.setPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Without a MIME type from the resolver no chooser opens and the tap has no visible
        // effect.
        if (type != null) {
            shareIntent.setType(type);
            startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_chooser_title)));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorListener = (EditorCallback) activity;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            saveType = bundle.getInt("save_type", 0);
        }

        // saveType has to be read before this call, because it decides whether the red target is
        // added, and shareTargets must exist before the adapter is built from it.
        buildShareTargets(activity);
        adapter = new ColorAdapter(activity, shareTargets);
        adapter.setOnColorSelectListener(this);

        progressPrefix = activity.getString(R.string.saving);
    }

    /**
     * Called with a percentage during saving; progressText stays null until onViewCreated, so
     * earlier calls are ignored.
     */
    @Override
    public void onIndexChanged(int currentProgress) {
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
            // For example, 45 shows the saving prefix followed by "...  45%" and moves the bar to
            // 45 of its maximum of 100.
            progressText.setText(progressPrefix + "...  " + currentProgress + "%");
            progressBar.setProgress(currentProgress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_result, container, false);
        // With a listener, the root view is clickable and consumes touches; its id matches no
        // branch in onClick, so a tap there does nothing else.
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Destroys the banner and clears the container so that the next onViewCreated builds fresh
     * ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adView != null) {
            adView.destroy();
            adView = null;
        }
        if(adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
    }

    @Override
    public void onUriPicked(Uri uri) {
        int sdkInt = Build.VERSION.SDK_INT;

        // Ignored before the views are bound or after the fragment is detached.
        if (progressText == null||getActivity() == null) {
            return;
        }
        progressText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        accentView.setVisibility(View.GONE);
        imageUri = uri;
        Activity activity = getActivity();
        if (activity != null) {
            // Cleared before the checks so that a valid result following an unusable one restores
            // normal image taps; loadFileThumbnail sets it again on failure.
            saving = false;
            int thumbnailSize = EditorUtils.dpToPx(activity, 300);
            // An empty path leaves file null, which takes the error branch without any deletion.
            String path = EditorUtils.getMediaPathFromUri(activity,uri);

            File file = null;
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
            // On versions above Q, the file must exist and pass EditorUtils.isValidImage; on Q and
            // below, an existing non-empty file is enough.
            if (sdkInt > Build.VERSION_CODES.Q) {
                if (file != null && file.exists()&&EditorUtils.isValidImage(path)) {
                    loadUriThumbnail(thumbnailSize);
                } else {
                    loadFileThumbnail(thumbnailSize, file);
                }
            } else {
                if (file != null && file.exists() && file.length() > 0) {
                    loadUriThumbnail(thumbnailSize);
                } else {
                    loadFileThumbnail(thumbnailSize, file);
                }
            }
        }
        imageView.setVisibility(View.VISIBLE);
        // Only saveType 1 reveals the share button that starts the custom share action in onClick.
        if (saveType == 1) {
            shareButton.setVisibility(View.VISIBLE);
        }

        // From Lollipop on, imageView is the shared element named "zoomImage"; before that, the
        // new screen scales up from the view's centre, so a 600x400 view starts at (300, 200) with
        // zero size.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), imageView,
                    "zoomImage");
        } else {
            transitionOptions = ActivityOptions.makeScaleUpAnimation(imageView, imageView.getWidth() / 2,
                    imageView.getHeight() / 2, 0, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.main_toolbar);
        // Goes back through the host activity when attached; otherwise the fragment removes itself
        // with a transaction.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                   activity.onBackPressed();
                } else {
                    androidx.fragment.app.FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    ft.remove(ImageResultFragment.this);
                    ft.commit();
                }
            }
        });
        recyclerView = view.findViewById(R.id.share_menu);
        // Share targets are laid out four per row, so eight targets fill two rows.
        MyGridLayoutManager layoutManager = new MyGridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.SimpleItemAnimator itemAnim = (androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turns off the change animation, so items rebound after setSelectedType do not
        // cross-fade; the cast expects the default item animator.
        itemAnim.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        progressText = view.findViewById(R.id.progress_status_txt);
        progressBar = view.findViewById(R.id.progressBar);
        imageView = view.findViewById(R.id.image_view);
        // The first onIndexChanged call replaces this with the "...  N%" form.
        progressText.setText(progressPrefix + " 0%");
        shareButton = view.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        progressBar.setMax(100);
        accentView = view.findViewById(R.id.accent_view);
        actionButton = view.findViewById(R.id.btn_edit_again);
        actionButton.setOnClickListener(this);
        adContainer = view.findViewById(R.id.banner_container);
        // The returned AdView is kept so onDestroyView can destroy it.
        adView = AdHelper.getInstance().addBannerAd(requireActivity(), adContainer);
        imageView.setOnClickListener(this);
        thumbnailView = view.findViewById(R.id.thumbnail);
        bottomContainer = view.findViewById(R.id.result_bottom_container);
        labelText = view.findViewById(R.id.share_txt);
        topDivider = view.findViewById(R.id.top_divider);
        bottomDivider = view.findViewById(R.id.bottom_divider);

        // Without an EditorCallback host, styleMode stays DEFAULT and none of the recolouring
        // below runs.
        if(editorListener != null) {
            styleMode = editorListener.getColorMode();
        }

        // Only WHITE changes the tint and background values; any other non-DEFAULT mode recolours
        // the views with the defaults, black tint on white.
        if(styleMode == EditorCallback.ColorMode.WHITE) {
            tintColor = getResources().getColor(R.color.white_style_tint);
            backgroundColor = getResources().getColor(R.color.white_style_background);
        }

        adapter.setSelectedType(styleMode);
        if(styleMode != EditorCallback.ColorMode.DEFAULT) {
            Drawable drawable = toolbar.getNavigationIcon();
            if(drawable != null) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            actionButton.setColorFilter(tintColor);
            bottomContainer.setBackgroundColor(backgroundColor);
            labelText.setTextColor(getResources().getColor(R.color.style_text));
            int dividerColor = getResources().getColor(R.color.style_divider);
            topDivider.setBackgroundColor(dividerColor);
            bottomDivider.setBackgroundColor(dividerColor);
            accentView.setBackgroundColor(tintColor);
            progressText.setTextColor(tintColor);
            progressBar.setPaintColor(getResources().getColor(R.color.style_progress));
            progressBar.setDefaultColor(tintColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id: the share button, the edit button, the image, or the root view, which
     * matches no branch.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_share) {
            Context context = getContext();
            if (context == null || imageUri == null) {
                return;
            }
            Intent shareIntent = new Intent();
            // The action string is this app's package name followed by a string resource, and the
            // Uri travels under the "file_uri" extra.
            shareIntent.setAction(context.getPackageName() + context.getString(R.string.share_action_suffix));
            shareIntent.putExtra("file_uri", imageUri);
            startActivity(shareIntent);
        } else if (viewId == R.id.btn_edit_again) {
            if (editorListener != null) {
                // Hands the current Uri back to the host; it is null if onUriPicked has not run
                // yet.
                editorListener.setImageUri(imageUri);
            }
        } else if(viewId == R.id.image_view) {
            // An unusable result opens no zoom view.
            if(saving) {
                return;
            }
            // The thumbnail stays hidden during the zoom transition, and onResume shows it again
            // on return.
            thumbnailView.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), imageView,
                        "zoomImage");

            } else {
                transitionOptions = ActivityOptions.makeScaleUpAnimation(imageView, imageView.getWidth() / 2,
                        imageView.getHeight() / 2, 0, 0);
            }
            Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
            intent.putExtra("savePath", imageUri.toString());
            intent.putExtra("key_style_type", styleMode.toString());
            // Request code 1; onActivityResult only calls through to super, so no result from the
            // zoom screen is used.
            startActivityForResult(intent, 1, transitionOptions.toBundle());
        }
    }

    /**
     * Restores the thumbnail hidden by an image tap, unless the result was marked unusable.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thumbnailView != null && !saving) {
            thumbnailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One grid entry: icon, label and package-name resource ids, plus a hex colour string. The
     * constructor takes them in the order icon, colour, label, package, which differs from the
     * field order.
     */
    public class ShareTarget {
        int packageNameRes;
        int iconRes;
        int labelRes;
        String color;

        public ShareTarget(int iconRes, String color, int labelRes, int packageNameRes) {
            this.iconRes = iconRes;
            this.color = color;
            this.labelRes = labelRes;
            this.packageNameRes = packageNameRes;
        }

        public String getColor() {
            return color;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public int getPackageNameRes() {
            return packageNameRes;
        }

        public int getIconRes() {
            return iconRes;
        }

    }
}
