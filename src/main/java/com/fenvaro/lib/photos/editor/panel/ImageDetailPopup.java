/*
 * A popup showing details of one image: file name, size, path, resolution, EXIF exposure fields
 * and camera model, plus an EnergyCurveView drawn from the given bitmap. The constructor resolves
 * a file path from the argument or the Uri and reads EXIF from it; when no path is found on API 24
 * and later, it reads EXIF from the Uri's stream instead. It then inflates the layout and calls
 * initViews and populateData in that order. A failure while reading EXIF leaves exif and isoValue
 * null, which hides the ISO and exposure rows.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.model.IntRange;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.widget.EnergyCurveView;

import java.io.File;
import java.io.InputStream;

public class ImageDetailPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private Bitmap bitmap;
    private Uri uri;
    private String path;
    private EnergyCurveView curveView;
    private int imageWidth;
    private int imageHeight;
    private TextView nameText;
    private TextView resolutionText;
    private TextView sizeText;
    private TextView pathText;
    private TextView isoText;
    private TextView modelText;
    private TextView shutterText;
    private TextView focalText;
    private TextView evText;
    private TextView apertureText;
    private TextView flashText;
    private int popupWidth;
    private LinearLayout isoRow;
    private LinearLayout exposureRow;
    private LinearLayout modelRow;
    private ExifInterface exif;
    /**
     * Whether this is null decides both the popup height on older platforms and whether the
     * exposure rows are shown.
     */
    private String isoValue;

    public ImageDetailPopup(Activity context, Bitmap bitmap, Uri uri, String path) {
        super(context);
        int SDK_INT = Build.VERSION.SDK_INT;
        this.context = context;
        this.bitmap = bitmap;
        this.uri = uri;
        try {
            if (TextUtils.isEmpty(path)) {
                // With no path given, one is derived from the Uri; the result may still be empty.
                this.path = EditorUtils.getFilePath(this.context, this.uri);
            } else {
                this.path = path;
            }
            // ExifInterface only accepts an InputStream from API 24, so a Uri without a file path
            // is read that way only there. Otherwise the path constructor is used, and any
            // exception it raises is caught below, leaving exif null.
            if (TextUtils.isEmpty(this.path) && SDK_INT >= Build.VERSION_CODES.N) {
                InputStream stream = this.context.getContentResolver().openInputStream(uri);
                try {
                    exif = new ExifInterface(stream);
                } finally {
                    // Closed in finally, so the stream is released even if EXIF parsing throws.
                    stream.close();
                }
            } else {
                exif = new ExifInterface(this.path);
            }
            isoValue = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
        } catch (Exception e) {

        }
        // The popup is 90% of the display width; for example, 1080 px gives 972 px.
        popupWidth = (int) (context.getWindowManager().getDefaultDisplay().getWidth() * 0.9f);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(EditorLayouts.j0, null);
        setContentView(contentView);
        // Below API 23 an explicit height is set: 260 dp when the ISO rows will show and 190 dp
        // when they are hidden. From API 23 only the width is set.
        if (SDK_INT < Build.VERSION_CODES.M) {
            setWidth(popupWidth);
            if (TextUtils.isEmpty(isoValue)) setHeight(EditorUtils.dpToPx(context, 190.0F));
            else setHeight(EditorUtils.dpToPx(context, 260.0F));
        } else {
            setWidth(popupWidth);
        }
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        // initViews must run before populateData, which writes into the views that initViews looks
        // up.
        initViews();
        populateData();
    }

    private void populateData() {
        try {
            // Name and size need a file path; without one, those fields keep their layout text.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                nameText.setText("" + file.getName());
                sizeText.setText("" + EditorUtils.getFileSizeText(file.getPath()));
            }
            // String concatenation turns a null path into the text "null".
            pathText.setText("" + path);
            String shutter = exifAttr(ExifInterface.TAG_EXPOSURE_TIME);
            String ev = exifAttr(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            String focal = exifAttr(ExifInterface.TAG_FOCAL_LENGTH);
            String aperture = exifAttr(ExifInterface.TAG_F_NUMBER);
            String wb = exifAttr(ExifInterface.TAG_FLASH);
            String height = exifAttr(ExifInterface.TAG_IMAGE_LENGTH);
            String width = exifAttr(ExifInterface.TAG_IMAGE_WIDTH);
            exifAttr(ExifInterface.TAG_DATETIME);
            String model = exifAttr(ExifInterface.TAG_MODEL);
            // The exposure rows appear only when ISO was read; each other value in them shows as
            // "null" if its tag is missing.
            if (isoValue != null) {
                isoRow.setVisibility(View.VISIBLE);
                exposureRow.setVisibility(View.VISIBLE);
                isoText.setText("ISO: " + isoValue);
                shutterText.setText("S: " + shutter + " s");
                focalText.setText("FL: " + focal);
                evText.setText("EV: " + ev);
                apertureText.setText("F: " + aperture);
                flashText.setText("FLASH: " + wb);
            } else {
                isoRow.setVisibility(View.GONE);
                exposureRow.setVisibility(View.GONE);
            }
            // The model row hides when the tag is missing or empty.
            if (TextUtils.isEmpty(model)) {
                modelRow.setVisibility(View.GONE);
            } else {
                modelRow.setVisibility(View.VISIBLE);
                modelText.setText(model);
            }
            // The size read from the Uri is tried first, with its min and max values used as width
            // and height here.
            IntRange size = EditorUtils.getImageSize(context, uri);
            if (size != null) {
                imageWidth = size.getMinValue();
                imageHeight = size.getMaxValue();
            }
            // When the Uri size is missing or either side is 0, the EXIF dimensions are used if
            // the EXIF width is present and non-zero. Otherwise Glide decodes the file at path and
            // fills the text asynchronously.
            if (imageWidth != 0 && imageHeight != 0) {
                resolutionText.setText(imageWidth + " x " + imageHeight);
            } else {
                if (TextUtils.isEmpty(width) || width.equals("0")) {
                    com.bumptech.glide.Glide
                            .with(context)
                            .asBitmap()
                            .load(path)
                            .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    // Runs once the decode finishes; the bitmap is only measured,
                                    // not kept.
                                    int w = resource.getWidth();
                                    int h = resource.getHeight();
                                    resolutionText.setText(w + " x " + h);
                                }

                                // Nothing to release, since the decoded bitmap is not held.
                                @Override
                                public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
                                }
                            });
                } else {
                    resolutionText.setText(height + " x " + width);
                }
            }
        } catch (Exception e) {
            // A failure stops filling the remaining fields; fields already set keep their values.
            Log.e("DetailPopup", "initData e=" + e.getMessage());
        }
    }

    private String exifAttr(String tag) {
        // Returns null while exif is null, so callers need no check of their own.
        return exif == null ? null : exif.getAttribute(tag);
    }

    private void initViews() {
        curveView = contentView.findViewById(EditorIds.S1);
        nameText = contentView.findViewById(EditorIds.U1);
        resolutionText = contentView.findViewById(EditorIds.R1);
        sizeText = contentView.findViewById(EditorIds.Q1);
        pathText = contentView.findViewById(EditorIds.O1);
        isoText = contentView.findViewById(EditorIds.N1);
        modelText = contentView.findViewById(EditorIds.T1);
        shutterText = contentView.findViewById(EditorIds.P1);
        focalText = contentView.findViewById(EditorIds.M1);
        evText = contentView.findViewById(EditorIds.J1);
        apertureText = contentView.findViewById(EditorIds.K1);
        flashText = contentView.findViewById(EditorIds.L1);
        isoRow = contentView.findViewById(EditorIds.P6);
        exposureRow = contentView.findViewById(EditorIds.O6);
        modelRow = contentView.findViewById(EditorIds.Q6);
        // The curve view draws from the bitmap passed to the constructor.
        curveView.setBitmap(bitmap);
    }

    public void showBelow(View anchor, int offset) {
        // Offset by 5% of the screen width, so a popup 90% of the screen wide sits centred under a
        // full-width anchor.
        showAsDropDown(anchor, (int) (popupWidth / 0.9f * 0.05f), offset);
    }
}
