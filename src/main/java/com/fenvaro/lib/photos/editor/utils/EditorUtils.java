/*
 * Static helpers for a photo editor. They measure text with a Paint, convert dp and sp units, and
 * read and set system bar sizes and colours. They resolve content URIs to file paths and image
 * dimensions through resolver queries, pick decode sizes, and build month and date strings.
 * getFilePath and getImageSize choose a document-aware or legacy resolver by API level, and both
 * funnel into getDataColumn or queryImageSize. showEditorDialog checks for an external editor app
 * and, on confirm, either launches it through launchEditorApp or opens its store page. The only
 * mutable state is lastClickTime, which isIntervalPassed reads and overwrites on every call.
 */
package com.fenvaro.lib.photos.editor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.model.IntRange;
import com.fenvaro.lib.photos.editor.panel.MessageDialog;
import com.fenvaro.lib.photos.editor.text.BrushUtils;

import net.fenvaro.android.xmlparser.MarketUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class EditorUtils {

    /**
     * Time of the previous isIntervalPassed call in epoch milliseconds, shared by every caller in
     * the process; starting at 0 makes the first call always pass.
     */
    private static long lastClickTime = 0;

    /**
     * Counts the spaces in the text and multiplies that count by half the widest single character.
     * For example, 3 spaces with a widest glyph of 20 px give 3 * 10 = 30. Text with no spaces
     * returns 0 whatever the glyph widths.
     */
    public static int getTextBlockArea(CharSequence charSequence, Paint paint) {
        int numCount = 0;
        int calTextBlock = 0;
        for (int index = 0; index < charSequence.length(); index++) {
            // Each character is measured on its own through BrushUtils, so the widest single glyph
            // drives the result rather than the string's total width.
            CharSequence subSequence = charSequence.subSequence(index, index + 1);
            if (subSequence.equals(" ")) {
                numCount++;
            }
            calTextBlock = Math.max(BrushUtils.getTextWidth(subSequence.toString(), paint) / 2, calTextBlock);
        }
        return numCount * calTextBlock;
    }

    /**
     * Returns one third of the widest single-character width, using integer division. A widest
     * glyph of 31 px yields 10. Empty text yields 0.
     */
    public static int getMaxCharWidth(CharSequence charSequence, Paint paint) {
        int maxHeight = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            CharSequence subSequence = charSequence.subSequence(i, i + 1);
            maxHeight = Math.max(BrushUtils.getTextWidth(subSequence.toString(), paint) / 3, maxHeight);
        }
        return maxHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's internal status bar dimension by name; getIdentifier returns 0
        // when it is absent, so the method then reports a height of 0.
        @SuppressLint("InternalInsetResource") int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Sums the per-character advance widths, rounding each one up before adding. Widths 5.2 and
     * 6.0 give 6 + 6 = 12 rather than the rounded total 11. A null or empty string returns 0
     * without touching the Paint.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Returns the number of newline characters, not the number of lines: "a\nb" gives 1 and text
     * without a newline gives 0.
     */
    public static int countLines(CharSequence charSequence) {
        int numCount = 0;
        for (int index = 0; index < charSequence.length(); index++) {
            if (charSequence.subSequence(index, index + 1).equals("\n")) {
                numCount++;
            }
        }
        return numCount;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        // Matches the authority used by the system downloads document provider;
        // getFilePathFromDocument and getImageSizeFromDocument use it to decide how to turn a
        // document id into a query URI.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    //点击间隔
    public static boolean isIntervalPassed(int timeInterval) {
        // Returns true when at least timeInterval ms have passed since the previous call. The
        // stored time is updated even when the check fails, so with a 500 ms interval, calls at
        // 1000, 1300 and 1700 ms return false for the last two, because each gap is measured from
        // the call just before it.
        boolean flag = false;
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) >= timeInterval) {
            flag = true;
        }
        lastClickTime = time;
        return flag;
    }

    public static boolean isValidImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // inJustDecodeBounds reads only the header, so no pixel memory is allocated. When the file
        // cannot be decoded, outWidth is left at -1, and that is the signal tested below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth != -1;
    }

    /**
     * Asks the package manager for launcher activities restricted to the package named by uri. It
     * reports true only when one result's activityInfo carries exactly that package name. A
     * package with no launcher activity counts as not installed.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(uri);
        List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);
        if (resolveList.size() <= 0) {
            return false;
        }
        for (ResolveInfo resolveInfo : resolveList) {
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (!TextUtils.isEmpty(packageName) && packageName.equals(uri)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String removeWhitespace(String editorsName) {
        String content = "";
        if (editorsName != null) {
            // The alternation removes every whitespace run, including tabs and line breaks. For
            // example, "a b\tc\n" becomes "abc". A null argument returns an empty string rather
            // than null.
            String textMode = "\\s*|\t|\r|\n";
            Pattern pattern = Pattern.compile(textMode);
            java.util.regex.Matcher matcher = pattern.matcher(editorsName);
            content = matcher.replaceAll("");
        }
        return content;
    }

    //快速启动跳转
    private static void launchEditorApp(Activity activity, final String packageName, ArrayList<Uri> mediaUris, String editorType, String destroyType, boolean permissionRequired) {
        try {
            // Resolves the first launcher activity of the target package and starts it in a new
            // task. It is reached only from showEditorDialog after isAppInstalled has found at
            // least one such activity.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageName);
            PackageManager manager = activity.getPackageManager();
            List<ResolveInfo> infolist = manager.queryIntentActivities(intent, 0);
            ResolveInfo res = infolist.iterator().next();
            if (res != null) {
                String name = res.activityInfo.name;
                String pkgName = res.activityInfo.packageName;
                // The version code stays 0 if the package lookup fails, which keeps the extras and
                // URI grants below from being added.
                int versionCode = 0;
                try {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkgName, 0);
                    versionCode = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // do nothing
                }
                ComponentName componentName = new ComponentName(pkgName, name);
                Intent sendIntent = new Intent();
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sendIntent.setComponent(componentName);
                // Media URIs and editor extras are attached only when destroyType is non-empty and
                // the target reports a version code above 13; otherwise the app is simply opened
                // at its launcher screen.
                if (!TextUtils.isEmpty(destroyType) && versionCode > 13) {
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (permissionRequired && mediaUris != null) {
                        for (Uri uri : mediaUris) {
                            // Grants read and write access on each URI to the target package ahead
                            // of launch, because the intent flag alone applies only to URIs
                            // carried in the intent's data or clip data.
                            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    if (mediaUris != null) {
                        sendIntent.putExtra("key_editor_type", editorType);
                        sendIntent.putExtra("key_editor_intent_action", "SimpleEditor_2");
                        sendIntent.putParcelableArrayListExtra("key_editor_uri", mediaUris);
                    }
                }
                // Only ActivityNotFoundException is caught here; showEditorDialog's onConfirm
                // wraps this call and logs any other exception.
                activity.startActivity(sendIntent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("Utils", "ActivityNotFoundException " + e.getMessage());
        }
    }

    public static void setFullScreenUi(Activity activity, boolean isSystemGallery) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, content is laid out under the status bar, and the light-bar flags
            // request dark icons. The system gallery case gets opaque white status and navigation
            // bars; otherwise only the status bar is made transparent.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            if (isSystemGallery) {
                activity.getWindow().setStatusBarColor(Color.parseColor("#ffffffff"));
                activity.getWindow().setNavigationBarColor(Color.parseColor("#ffffffff"));
            } else {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // On KitKat only the translucent status flag is applied, to the window's current
            // attributes object.
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    //设置状态栏
    public static void setSystemBarColor(Activity activity, int color) {

        // The color argument is a color resource id resolved through getColor, not an ARGB value,
        // and both bars get the same color. Any exception, such as a missing resource, is printed
        // and leaves the window unchanged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // Clearing fullscreen and translucent navigation is needed so the bars are shown.
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before the bar colors take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(color));
                window.setNavigationBarColor(activity.getResources().getColor(color));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 14 sp at a
        // scaledDensity of 2.75 gives 38.5 + 0.5 = 39.
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Picks the unit by binary thresholds of 1024, 1024² and 1024³ and prints two decimals with
     * the "#.00" pattern. So 1536 becomes "1.50KB" and 512 becomes "512.00B", while exactly 0 is
     * special-cased as "0B".
     */
    private static String formatFileSize(long fileS) {
        DecimalFormat format = new DecimalFormat("#.00");
        String fileSizeString;
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = format.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = format.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = format.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = format.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public static boolean isDeviceSupported() {
        String model = getDeviceModel();
        // Returns false for four specific device model strings and true for every other model,
        // including an unknown or null one, since equals is called on the literals.
        return !"HUAWEI MT7-TL00".equals(model) && !"2014501".equals(model) && !"Redmi 3S".equals(model)
                && !"G621-TL00".equals(model);
    }

    public static boolean showEditorDialog(final Activity activity, String name, final String packageName,
                                           final String storeLink, String title,
                                           String tips, final ArrayList<Uri> mediaUris, String caption, int imageId,
                                           String editorType, String destroyType, boolean permissionRequired) {
        // The name "photoEditor" short-circuits to true with no dialog. Every other name shows the
        // dialog and returns false at once. The launch or store action happens later, inside
        // onConfirm, after the user responds.
        if ("photoEditor".equals(name)) {
            return true;
        } else {
            boolean isInstall = isAppInstalled(activity, packageName);
            if (isInstall) {
                // When the app is already installed, the caller's tips text is replaced by the
                // installed-tips string resource, and isInstall also switches the dialog's mode
                // flags.
                tips = activity.getResources().getString(EditorStrings.editor_installed_tips);
            }
            int color = Color.parseColor("#000000");
            final MessageDialog msgDialog = new MessageDialog(activity, Color.parseColor("#ffffffff"), color,
                    title,
                    tips, !isInstall, true, caption, imageId,
                    isInstall);
            msgDialog.setActionListener(new MessageDialog.ActionListener() {
                @Override
                public void onCancel() {
                    msgDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    try {
                        // An installed app with a package name is launched with the media URIs.
                        // Otherwise the store page opens only when both the package name and the
                        // store link are non-empty; with either missing, confirm just closes the
                        // dialog.
                        if (isInstall && !TextUtils.isEmpty(packageName)) {
                            launchEditorApp(activity, packageName, mediaUris, editorType, destroyType, permissionRequired);
                        } else {
                            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(storeLink)) {
                                MarketUtils.Companion.openMarket(activity, packageName, storeLink);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Utils", "canOperate e=" + e.getMessage());
                    }
                    // Dismissal runs after the try block, so the dialog closes even when launching
                    // or opening the store throws.
                    msgDialog.dismiss();
                }
            });
            msgDialog.show();
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as spToPx but uses density, so system font scaling has no effect. For
        // example, 16 dp at density 3.0 gives 48.
        return (int) (dp * scale + 0.5f);
    }

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Produces the short month name, ".", the day of month without zero padding, " ," and the
        // year. Day 7 prints as "7", not "07".
        return getShortMonthName() + "." + calendar.get(Calendar.DATE) + " ," + year;
    }

    public static int getNavigationBarHeight(Context context) {
        // The navigation bar is treated as present whenever the framework's
        // config_showNavigationBar identifier resolves to a non-zero id. Its height then comes
        // from the internal navigation_bar_height dimension.
        boolean hasNavigationBar = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0;
        int result = 0;
        if (hasNavigationBar) {
            @SuppressLint("InternalInsetResource") int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        // Projects only the DATA column and reads it from the first row. It returns null when the
        // query returns no cursor or no rows, or when any exception is swallowed. The finally
        // block closes the cursor on every path.
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(projection[0]);
                return cursor.getString(index);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String getFormattedDate(int day, String format) {
        // Only day 0 produces text, the full month name followed by " . " and the current date in
        // the given pattern. Any other day returns an empty string.
        if (day == 0) {
            return getFullMonthName() + " . " + formatDate(format);
        }
        return "";
    }

    public static String getShortMonthName() {
        // The month is read as two digits from a new Date at call time. September maps to the
        // four-letter "Sept" while the other months use three letters, and an unmatched value
        // keeps the "Jan" default.
        String month = new SimpleDateFormat("MM").format(new Date());
        String monthName = "Jan";
        if ("01".equals(month)) {
            monthName = "Jan";
        } else if ("02".equals(month)) {
            monthName = "Feb";
        } else if ("03".equals(month)) {
            monthName = "Mar";
        } else if ("04".equals(month)) {
            monthName = "Apr";
        } else if ("05".equals(month)) {
            monthName = "May";
        } else if ("06".equals(month)) {
            monthName = "Jun";
        } else if ("07".equals(month)) {
            monthName = "Jul";
        } else if ("08".equals(month)) {
            monthName = "Aug";
        } else if ("09".equals(month)) {
            monthName = "Sept";
        } else if ("10".equals(month)) {
            monthName = "Oct";
        } else if ("11".equals(month)) {
            monthName = "Nov";
        } else if ("12".equals(month)) {
            monthName = "Dec";
        }
        return monthName;
    }

    public static String getFullMonthName() {
        // Same month lookup as getShortMonthName but with full English names.
        String month = new SimpleDateFormat("MM").format(new Date());
        String monthName = "";
        // The fallback for unmatched months is "January".
        if ("01".equals(month)) {
            monthName = "January";
        } else if ("02".equals(month)) {
            monthName = "February";
        } else if ("03".equals(month)) {
            monthName = "March";
        } else if ("04".equals(month)) {
            monthName = "April";
        } else if ("05".equals(month)) {
            monthName = "May";
        } else if ("06".equals(month)) {
            monthName = "June";
        } else if ("07".equals(month)) {
            monthName = "July";
        } else if ("08".equals(month)) {
            monthName = "August";
        } else if ("09".equals(month)) {
            monthName = "September";
        } else if ("10".equals(month)) {
            monthName = "October";
        } else if ("11".equals(month)) {
            monthName = "November";
        } else if ("12".equals(month)) {
            monthName = "December";
        } else {
            monthName = "January";
        }
        return monthName;
    }

    /**
     * Reports the size through FileInputStream.available(), which for a local file is the number
     * of bytes left to read from position 0. A file that does not exist is created empty as a side
     * effect and reported as 0.
     */
    private static long getFileLength(File destFile) throws IOException {
        long fileS = 0;
        if (destFile.exists()) {
            FileInputStream fis;
            fis = new FileInputStream(destFile);
            try {
                fileS = fis.available();
            } finally {
                fis.close();
            }
        } else {
            destFile.createNewFile();
        }
        return fileS;
    }

    public static String getFileSizeText(String path) {
        long fileS = 0;
        // Any exception while reading or creating the file, for example a missing parent
        // directory, is printed, and the size falls back to 0, giving "0B".
        final File destFile = new File(path);
        try {
            fileS = getFileLength(destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatFileSize(fileS);
    }

    private static IntRange getImageSizeLegacy(Context context, Uri imgUri) {
        return queryImageSize(context, imgUri, null, null);
    }

    /**
     * Returns null when the AssetManager is null or the asset cannot be opened. The stream is
     * closed in finally whether or not decoding succeeded.
     */
    public static Bitmap loadAssetBitmap(AssetManager assetManager, String path) {
        Bitmap image = null;
        if (assetManager != null) {
            InputStream is = null;
            try {
                is = assetManager.open(path);
                image = BitmapFactory.decodeStream(is);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return image;
    }

    /**
     * Reads the HEIGHT and WIDTH columns of the first row. The height is stored as the range's max
     * value and the width as its min value, so callers must read them in that order. With no row,
     * or after a swallowed exception, the IntRange is returned as freshly constructed.
     */
    public static IntRange queryImageSize(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String heigth = MediaStore.Images.Media.HEIGHT;
        String width = MediaStore.Images.Media.WIDTH;
        String[] projection = {heigth, width};
        IntRange range = new IntRange();
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int heightIndex = cursor.getColumnIndex(heigth);
                int widthIndex = cursor.getColumnIndex(width);
                int heightResult = cursor.getInt(heightIndex);
                int widthResult = cursor.getInt(widthIndex);
                range.setMaxValue(heightResult);
                range.setMinValue(widthResult);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return range;
    }

    public static String formatDate(String format) {
        // Formats the current moment with a new SimpleDateFormat on each call. An invalid pattern
        // throws IllegalArgumentException to the caller.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    /**
     * Queries all columns and reads DATA from the first row. Errors while reading the column are
     * printed and leave the path null, and an empty result also yields null. The cursor is closed
     * before returning on every path past the null check.
     */
    public static String getMediaPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
        return path;
    }

    /**
     * Returns a single edge length; targetHeight always mirrors targetWidth, so the result is
     * square. Non-positive dimensions give 1080, and a longer side below 720 gives 720. From 720
     * up, an mDpi below 200 forces defaultSize in every bucket.
     */
    public static int calculateTargetSize(int defaultSize, int width, int height, int type, int mDpi) {
        int targetWidth = 0;
        int targetHeight = 0;
        if (width > 0 && height > 0) {
            int maxSize = Math.max(width, height);
            if (maxSize < 720) {
                targetWidth = 720;
                targetHeight = 720;
            } else if (maxSize < 1440) {
                // Type 2 keeps the source's longer side and type 1 snaps to the bucket's fixed
                // size. Any other type uses defaultSize. For example, 1600x1200 with type 0,
                // defaultSize 1080 and mDpi 320 gives 1080.
                if (type == 2) {
                    targetWidth = targetHeight = maxSize;
                } else if (type == 1) {
                    targetWidth = targetHeight = 1440;
                } else {
                    targetWidth = targetHeight = defaultSize;
                }
                if (mDpi < 200) {
                    targetWidth = targetHeight = defaultSize;
                }
            } else if (maxSize < 1920) {
                if (type == 2) {
                    targetWidth = targetHeight = maxSize;
                } else if (type == 1) {
                    targetWidth = targetHeight = 1920;
                } else {
                    targetWidth = targetHeight = defaultSize;
                }

                if (mDpi < 200) {
                    targetWidth = targetHeight = defaultSize;
                }

            } else if (maxSize < 2560) {
                if (type == 2) {
                    targetWidth = targetHeight = maxSize;
                } else if (type == 1) {
                    targetWidth = targetHeight = 1920;
                } else {
                    targetWidth = targetHeight = (int) (defaultSize * 1.5f);
                }
                if (mDpi < 200) {
                    targetWidth = targetHeight = defaultSize;
                }

            } else {
                // At 2560 and above, type 2 uses the larger of 2 * defaultSize and 2560, and type
                // 1 the larger of 1.5 * defaultSize and 1920. For example, type 1 with defaultSize
                // 1440 gives 2160.
                if (type == 2) {
                    int doubleSize = defaultSize * 2;
                    targetWidth = targetHeight = doubleSize > 2560 ? doubleSize : 2560;
                } else if (type == 1) {
                    float scaledSize = defaultSize * 1.5f;
                    targetWidth = targetHeight = 1920 < scaledSize ? (int) scaledSize : 1920;
                } else {
                    targetWidth = targetHeight = (int) (defaultSize * 1.5f);
                }
                if (mDpi < 200) {
                    targetWidth = targetHeight = defaultSize;
                }
            }
        } else {
            targetWidth = 1080;
            targetHeight = 1080;
        }
        return targetWidth;
    }

    public static IntRange getImageSize(Context context, Uri imgUri) {
        // On KitKat and later, document-provider URIs are handled as well. Only the legacy branch
        // always returns an IntRange; the document branch can return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getImageSizeFromDocument(context, imgUri);
        }
        return getImageSizeLegacy(context, imgUri);
    }

    @SuppressLint("NewApi")
    private static IntRange getImageSizeFromDocument(Context context, Uri imgUri) {
        IntRange range = null;
        if (DocumentsContract.isDocumentUri(context, imgUri)) {
            String documentId = DocumentsContract.getDocumentId(imgUri);
            if (EditorUtils.isMediaDocument(imgUri)) {
                // Media document ids have the form "type:id"; the part after the colon is used as
                // the _ID selection against external images. An id without a colon would throw
                // ArrayIndexOutOfBoundsException, which is not caught here.
                String path = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selections = new String[]{path};
                Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                range = queryImageSize(context, externalUri, selection, selections);
            } else if (EditorUtils.isDownloadsDocument(imgUri)) {
                try {
                    // Download document ids are parsed as a number and appended to the public
                    // downloads URI. A non-numeric id is caught, and the method returns null.
                    Uri contnetUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    range = queryImageSize(context, contnetUri, null, null);
                } catch (NumberFormatException e) {
                    // no size can be read for a non-numeric id; the range stays null
                }
            }

        } else if ("content".equalsIgnoreCase(imgUri.getScheme())) {
            // A plain content URI is queried directly. Any other scheme that is not a document URI
            // leaves the result null.
            range = queryImageSize(context, imgUri, null, null);
        }
        return range;
    }

    public static String getFilePath(Context context, Uri imgUri) {
        // Mirrors getImageSize, choosing document-aware or legacy resolution by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getFilePathFromDocument(context, imgUri);
        }
        return getFilePathLegacy(context, imgUri);
    }

    @SuppressLint("NewApi")
    private static String getFilePathFromDocument(Context context, Uri imgUri) {
        String strFilePath = null;
        if (DocumentsContract.isDocumentUri(context, imgUri)) {
            String documentId = DocumentsContract.getDocumentId(imgUri);
            if (EditorUtils.isMediaDocument(imgUri)) {
                // Uses the same "type:id" split as getImageSizeFromDocument, resolving the _ID row
                // of external images to its DATA path.
                String path = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selections = new String[]{path};
                Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                strFilePath = getDataColumn(context, externalUri, selection, selections);
            } else if (EditorUtils.isDownloadsDocument(imgUri)) {
                try {
                    Uri contnetUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    strFilePath = getDataColumn(context, contnetUri, null, null);
                } catch (NumberFormatException e) {
                    // no path can be resolved for a non-numeric id; the path stays null
                }
            }

        } else if ("content".equalsIgnoreCase(imgUri.getScheme())) {
            strFilePath = getDataColumn(context, imgUri, null, null);
        } else if ("file".equals(imgUri.getScheme())) {
            String path = imgUri.getPath();
            strFilePath = path;
        }
        return strFilePath;
    }

    private static String getFilePathLegacy(Context context, Uri imgUri) {
        return getDataColumn(context, imgUri, null, null);
    }

    /**
     * Returns a square edge length starting from 1920. Below 720 it is 720. From 720 to 2999 it is
     * capped at 1440 unless checkLargeScreen, in which case maxSize is kept. From 3000 upward the
     * type, checkLargeScreen and mDpi rules apply. A 3000 to 3999 source with type 0, no large
     * screen and mDpi above 720 keeps 1920.
     */
    public static int calculateMaxSize(int width, int height, int type, boolean isBitmap, boolean checkLargeScreen, int mDpi) {
        int targetWidth = 1920;
        int targetHeight = 1920;
        if (width > 0 && height > 0) {
            int maxSize = Math.max(width, height);
            if (maxSize < 720) {
                targetWidth = 720;
                targetHeight = 720;
            } else if (maxSize >= 3000) {
                if (maxSize < 4000) {
                    if (type == 2) {
                        targetWidth = targetHeight = maxSize;
                    } else if (type == 1) {
                        // Type 1 scales the source down to 90%, so 3500 gives 3150. At 4000 and
                        // above, type 1 has no branch of its own and follows the checkLargeScreen
                        // and mDpi rules.
                        targetWidth = targetHeight = (int) (maxSize * 0.90f);
                    } else if (checkLargeScreen) {
                        targetWidth = targetHeight = 3000;
                    } else if (mDpi <= 720) {
                        targetWidth = targetHeight = 1080;
                    }
                } else {
                    if (type == 2) {
                        targetWidth = targetHeight = 4000;
                    } else if (checkLargeScreen) {
                        targetWidth = targetHeight = 3000;
                    } else if (mDpi <= 720) {
                        targetWidth = targetHeight = 1080;
                    }
                }
            } else if (!checkLargeScreen && maxSize > 1440) {
                targetWidth = targetHeight = 1440;
            } else {
                targetWidth = targetHeight = maxSize;
            }
        } else {
            targetWidth = 1080;
            targetHeight = 1080;
        }
        // Bitmap targets are capped last, after all other rules, so the 3150 example above becomes
        // 2048 when isBitmap is true.
        if (isBitmap && targetHeight > 2048) {
            targetWidth = targetHeight = 2048;
        }
        return targetWidth;
    }

    public static int getScreenHeight(final Activity activity) {
        final DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display height, including areas the system bars cover,
        // rather than only the height available to the app window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

}
