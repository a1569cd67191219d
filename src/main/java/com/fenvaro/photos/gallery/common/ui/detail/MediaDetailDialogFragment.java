/*
 * Dialog fragment that shows the details of one media item passed in its arguments: name, date,
 * resolution, duration, size, path, camera device, location, focal length and aperture.
 * onCreateView inflates the layout, applies day or night colours and caches every row view in
 * fields. onViewCreated then reads the item, checks that its file exists, opens its EXIF data and
 * fills each row, hiding rows that have no data. onStart centres and sizes the dialog window. The
 * fields are null until onCreateView runs, so onViewCreated depends on that order.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

import android.app.Dialog;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import app.media.gallery.lib.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;
import app.storage.util.DateUtils;
import app.util.ThemeManager;

import java.io.File;

import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaDetailDialogFragment extends DialogFragment {
    @NotNull
    public static final Companion Companion = new Companion();


    /**
     * View references are cached once by onCreateView and read by onViewCreated. Each text field
     * pairs with a layout field that holds its whole row, so hiding the layout hides both label
     * and value.
     */
    private AppCompatTextView  name;
    private AppCompatTextView  time;

    private AppCompatTextView  duration;
    private AppCompatTextView size;
    private AppCompatTextView path;
    private AppCompatTextView  focalLength;
    private AppCompatTextView  aperture;
    private LinearLayout deviceLayout;
    private LinearLayout locationLayout;
    private LinearLayout focalLengthLayout;
    private LinearLayout apertureLayout;
    private LinearLayout durationLayout;
    private AppCompatTextView  location;
    private AppCompatTextView  device;
    private LinearLayout resolutionLayout;
    private AppCompatTextView resolution;

    public MediaDetailDialogFragment() {
    }

    /**
     * Sizes use 1024-based units and integer division before any float conversion. For example,
     * 5000 bytes gives 4 KB and prints "4k". 1,572,864 bytes gives 1536 KB, whole megabytes 1.0
     * plus 512/1024 rounded to 0.5, and prints "1.5m".
     */
    private String formatFileSize(long bytes) {
        long unit = 1024L;
        long kiloBytes = bytes / unit;
        StringBuilder summery = new StringBuilder();
        float megaBytes;
        // Anything under 1024 KB prints as whole kilobytes, so inputs below 1024 bytes print "0k".
        // The gigabyte branch needs strictly more than 1024 MB, so exactly 1 GB prints "1024.0m".
        if (kiloBytes < unit) {
            summery.append(kiloBytes).append("k");
        } else if ((megaBytes = (float) (kiloBytes / unit)) > 1024.0F) {
            // The gigabyte text adds the leftover megabytes as a fraction of a gigabyte, rounded
            // to two decimals: 1536 MB prints as "1.5g".
            int gigaBytes = (int) megaBytes / 1024;
            int remainder = (int) megaBytes % 1024;
            summery.append((float) gigaBytes + (float) MathKt.roundToInt((float) remainder / 1024.0F * (float) 100) / (float) 100).append("g");
        } else {
            // adds the fraction of a megabyte, rounded to two decimals
            megaBytes += (float) MathKt.roundToInt((float) (kiloBytes % unit) / 1024.0F * (float) 100) / (float) 100;
            // Float concatenation always shows at least one decimal, so 2 MB prints "2.0m".
            summery.append(megaBytes).append("m");
        }

        return summery.toString();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Background and title colours are chosen from the night-mode flag that ThemeManager
        // reports for the inflated view's context.
        View view = View.inflate(getContext(), LayoutRes.detail_dialog, container);
        ThemeManager.ThemeManagerFactory factory = ThemeManager.factory;
        boolean nightMode = factory.getOrCreate(view.getContext())
                .isNightMode();
        view.setBackgroundResource(nightMode ? DrawableRes.detail_background_night
                : DrawableRes.detail_background_day);
        // Each cast assumes the layout declares that id with that view type. A mismatch throws
        // ClassCastException here rather than when the row is filled.
        View child = view.findViewById(IdRes.name);
        this.name = (AppCompatTextView)  child;
        child = view.findViewById(IdRes.time);
        this.time = (AppCompatTextView)  child;
        child = view.findViewById(IdRes.location);
        this.location = (AppCompatTextView ) child;
        child = view.findViewById(IdRes.resolution);
        this.resolution = (AppCompatTextView ) child;
        child = view.findViewById(IdRes.duration);
        this.duration = (AppCompatTextView)  child;
        child = view.findViewById(IdRes.size);
        this.size = (AppCompatTextView)  child;
        child = view.findViewById(IdRes.path);
        this.path = (AppCompatTextView)  child;
        child = view.findViewById(IdRes.device);
        this.device = (AppCompatTextView )child;
        child = view.findViewById(IdRes.focal_length);
        this.focalLength = (AppCompatTextView)   child;
        child = view.findViewById(IdRes.aperture);
        this.aperture = (AppCompatTextView) child;
        child = view.findViewById(IdRes.resolution_layout);
        this.resolutionLayout = (LinearLayout)  child;
        child = view.findViewById(IdRes.device_layout);
        this.deviceLayout = (LinearLayout)  child;
        child = view.findViewById(IdRes.location_layout);
        this.locationLayout = (LinearLayout)  child;
        child = view.findViewById(IdRes.focal_length_layout);
        this.focalLengthLayout = (LinearLayout)  child;
        child = view.findViewById(IdRes.aperture_layout);
        this.apertureLayout = (LinearLayout)  child;
        child = view.findViewById(IdRes.duration_layout);
        this.durationLayout = (LinearLayout)  child;
        // The title is found here only to colour it and is not kept in a field.
        AppCompatTextView title = view.findViewById(IdRes.title);
        title.setTextColor(androidx.core.content.ContextCompat.getColor(view.getContext(),
                nightMode  ? ResourceIds.title_text_night
                        : ResourceIds.title_text_day));
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog is null when the fragment is not shown as a dialog, so the window styling is
        // skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent colour is passed straight to the window; onStart clears the decor
                // background again.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        // The item is read under the same "media_item" key that Companion.newInstance writes. With
        // no arguments or no item, every row keeps its inflated state.
        Bundle extras = getArguments();
        if (extras != null) {
            MediaItem mediaItem = extras.getParcelable("media_item");
            if (mediaItem != null) {
                // The active path is the file whose name, existence and EXIF data are shown. The
                // path row below shows getFilePath instead.
                String activePath = mediaItem.getActivePath();
                if (activePath == null) {
                    return;
                }

                // A missing file shows a toast and closes the dialog before any row is filled. If
                // the fragment has no context, it only returns and the dialog stays open with
                // unfilled rows.
                File file = new File(activePath);
                if (!file.exists()) {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, StringRes.file_not_found, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    return;
                }

                TextView name = this.name;
                name.setText(file.getName());
                TextView time = this.time;
                time.setText(DateUtils.INSTANCE.formatDateTime(mediaItem.getDateTaken()));

                ExifInterface exifInterface;
                // The ExifInterface constructor throws when the file cannot be read. Any exception
                // is handled the same way as a missing file.
                try {
                    exifInterface = new ExifInterface(activePath);
                } catch (Exception e) {
                    Context context = getContext();
                    if (context != null) {
                        Toast.makeText(context, StringRes.file_not_found,Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    return;
                }

                // For images the stored pair from getPosition and getWidth is used unless either
                // value is 0. In that case the EXIF ImageWidth and ImageLength tags are shown
                // instead.
                if (mediaItem instanceof ImageItem) {
                    if (mediaItem.getPosition() == 0 || mediaItem.getWidth() == 0) {
                        TextView resolution = this.resolution;
                        resolution.setText(exifInterface.getAttribute("ImageWidth") + " x " + exifInterface.getAttribute("ImageLength"));
                    } else {
                        TextView resolution = this.resolution;
                        resolution.setText(mediaItem.getPosition() + " x " + mediaItem.getWidth());
                    }

                    LinearLayout durationLayout = this.durationLayout;
                    // Images have no duration row.
                    durationLayout.setVisibility(View.GONE);
                } else {
                    // Items that are neither ImageItem nor VideoItem leave the resolution and
                    // duration rows as inflated.
                    if (mediaItem instanceof VideoItem) {
                        VideoItem videoItem = (VideoItem) mediaItem;
                        if (videoItem.getResolution() != null) {
                            TextView resolution = this.resolution;
                            resolution.setText(String.valueOf(videoItem.getResolution()));
                            LinearLayout resolutionLayout = this.resolutionLayout;
                            // Each branch sets visibility explicitly, so no
                            // earlier state carries over.
                            resolutionLayout.setVisibility(View.VISIBLE);
                        } else if (mediaItem.getPosition() == 0 && mediaItem.getWidth() == 0) {
                            // When there is no resolution string and both stored values are 0, the
                            // row is hidden. If only one of them is 0, the pair is still shown,
                            // unlike the image branch.
                            LinearLayout resolutionLayout = this.resolutionLayout;
                            resolutionLayout.setVisibility(View.GONE);
                        } else {
                            TextView resolution = this.resolution;
                            resolution.setText(mediaItem.getPosition() + " x " + mediaItem.getWidth());
                            LinearLayout resolutionLayout = this.resolutionLayout;
                            resolutionLayout.setVisibility(View.VISIBLE);
                        }

                        LinearLayout durationLayout = this.durationLayout;
                        durationLayout.setVisibility(View.VISIBLE);
                        TextView duration = this.duration;
                        // Duration text comes from DateUtils.formatDuration applied to the video's
                        // stored duration.
                        duration.setText(DateUtils.INSTANCE.formatDuration(videoItem.getDuration()));
                    }
                }

                // A negative value is treated as unknown and replaced by the length of the file at
                // getFilePath. File.length gives 0 for a missing file, which prints as "0k".
                long fileSize = mediaItem.getHeight();
                if (fileSize < 0L && mediaItem.getFilePath() != null) {
                    String filePath = mediaItem.getFilePath();
                    fileSize = new File(filePath).length();
                }

                TextView size = this.size;
                size.setText(this.formatFileSize(fileSize));
                // Private items show a fixed string in place of their file path.
                if (mediaItem.getPrivateFlag()) {
                    TextView path = this.path;
                    path.setText(StringRes.private_file);
                } else {
                    TextView path = this.path;
                    path.setText(mediaItem.getFilePath());
                }

                // The device row needs both EXIF Make and Model. If either is missing, the row is
                // hidden. Otherwise they are joined with a space, for example "Acme X100".
                String make = exifInterface.getAttribute("Make");
                String model = exifInterface.getAttribute("Model");
                StringBuilder deviceBuilder;
                LinearLayout deviceLayout;
                TextView device;
                if (make == null || model == null) {
                    deviceLayout = this.deviceLayout;
                    deviceLayout.setVisibility(View.GONE);
                    device = this.device;
                    device.setText(getString(StringRes.no_info));
                } else {
                    deviceBuilder = new StringBuilder().append(make).append(" ").append(model);
                    deviceLayout = this.deviceLayout;
                    deviceLayout.setVisibility(View.VISIBLE);
                    device = this.device;
                    device.setText(deviceBuilder.toString());
                }

                // When an address exists, the location row lists the non-null country, admin area,
                // locality and thoroughfare, separated by ", ". If the country is null, the text starts
                // with ", ".
                if (mediaItem.getAddress() != null) {
                    deviceBuilder = new StringBuilder();
                    String countryName = mediaItem.getCountryName();
                    if (countryName != null) {
                        deviceBuilder.append(countryName);
                    }

                    String adminArea = mediaItem.getAdminArea();
                    if (adminArea != null) {
                        deviceBuilder.append(", ").append(adminArea);
                    }

                    String locality = mediaItem.getLocality();
                    if (locality != null) {
                        deviceBuilder.append(", ").append(locality);
                    }

                    String thoroughfare = mediaItem.getThoroughfare();
                    if (thoroughfare != null) {
                        deviceBuilder.append(", ").append(thoroughfare);
                    }

                    LinearLayout locationLayout = this.locationLayout;
                    locationLayout.setVisibility(View.VISIBLE);
                    TextView location = this.location;
                    location.setText(deviceBuilder.toString());
                } else {
                    deviceLayout = this.locationLayout;
                    deviceLayout.setVisibility(View.GONE);
                    device = this.location;
                    device.setText(getString(StringRes.no_info));
                }

                double focalLengthValue;
                // getAttributeDouble returns the 0.0 default when the tag is absent or cannot be
                // parsed, so 0 means no focal length. A stored 4.25 prints as "4.25mm".
                if (0.0D != (focalLengthValue = exifInterface.getAttributeDouble("FocalLength", 0.0D))) {
                    deviceBuilder = new StringBuilder().append(exifInterface.getAttributeDouble("FocalLength", 0.0D)).append("mm");
                    deviceLayout = this.focalLengthLayout;
                    deviceLayout.setVisibility(View.VISIBLE);
                    device = this.focalLength;
                    device.setText(deviceBuilder.toString());
                } else {
                    deviceLayout = this.focalLengthLayout;
                    deviceLayout.setVisibility(View.GONE);
                    device = this.focalLength;
                    device.setText(getString(StringRes.no_info));
                }

                String fNumber;
                // The raw FNumber tag text is prefixed with "f/", so a value of 1.8 shows as
                // "f/1.8".
                if ((fNumber = exifInterface.getAttribute("FNumber")) != null) {
                    deviceBuilder = new StringBuilder().append("f/").append(fNumber);
                    deviceLayout = this.apertureLayout;
                    deviceLayout.setVisibility(View.VISIBLE);
                    device = this.aperture;
                    device.setText(deviceBuilder.toString());
                } else {
                    deviceLayout = this.apertureLayout;
                    deviceLayout.setVisibility(View.GONE);
                    device = this.aperture;
                    device.setText(getString(StringRes.no_info));
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here because the dialog window exists by onStart. They are
        // reapplied each time the fragment starts.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
        }

        // Without a context the dimension resource cannot be read, so the window keeps its default
        // size.
        Context context = getContext();
        if (context != null) {
            Dialog dialog2 = getDialog();
            if (dialog2 != null) {
                Window window = dialog2.getWindow();
                if (window != null) {
                    // The width comes from a dimension resource. The height is WRAP_CONTENT.
                    window.setLayout(context.getResources().getDimensionPixelSize(DimenRes.dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        // Clearing the decor view's background leaves only the themed background set on the
        // content view in onCreateView.
        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setBackgroundResource(0);
                }
            }
        }

    }

    /**
     * Returns what DialogFragment.getDialog returns, which is null before the dialog is created or
     * after it is destroyed.
     */
    @Nullable
    @Override
    public Dialog getDialog() {
        super.getDialog();
        this.getContext();
        return super.getDialog();
    }

    /**
     * Builds instances with the item stored in fragment arguments, so the item survives fragment
     * recreation.
     */
    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final MediaDetailDialogFragment newInstance(@NotNull MediaItem mediaItem) {
            // The item is written as a Parcelable under "media_item", the key onViewCreated reads
            // it back from.
            MediaDetailDialogFragment fragment = new MediaDetailDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_item", mediaItem);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
