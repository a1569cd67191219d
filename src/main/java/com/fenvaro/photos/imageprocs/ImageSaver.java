/*
 * Builds timestamped output file paths and writes bitmaps to them, and holds the export settings:
 * format, target size, quality and several flags. createAlbumPath and createCutoutPath each pick a
 * directory through the same fallback chain: the requested directory, then DCIM/Camera, then the
 * external storage root. If none of these is usable, they throw. saveBitmap resolves a directory
 * with getStorageDir, builds a cutout path in it, compresses the bitmap there, and posts the
 * outcome to the task's callback through the given Handler. The selected MaxSize and
 * CompressFormat are mutable state that setters and selectFormat change between calls.
 */
package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 此类是图像处理结果的保存类。
 */
public final class ImageSaver {
    private static final String TAG = "TAG";
    // 相册
    private String albumDir;
    // 图像保存的目录
    private String defaultDir;
    // 外部存储的绝对路径
    private String externalRoot;
    // 支持图像导出
    private boolean enabled = false;
    private boolean addToGallery = true;
    private boolean keepSource = false;
    /**
     * MaxSize constants are enum singletons. setMaxPhotoSize rewrites the size of whichever
     * constant this field holds, so every other holder of that constant in the process sees the
     * new size.
     */
    private MaxSize maxSize = MaxSize.P1920;
    private CompressFormat format = CompressFormat.JPEG;

    /**
     * Reported by getQuality. setQuality stores any int without a range check.
     */
    private int quality = 100;

    private Uri uri;

    static {
        // Picture path.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }

    /**
     * 此类默认使用的构造函数
     */
    public ImageSaver(String albumDir) {
        // DCIM path.
        this.defaultDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        // Root path.
        this.externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // albumDir may be null; createAlbumPath then starts from defaultDir instead.
        this.albumDir = albumDir;
    }

    /**
     * 此方法创建了保存路径。
     *
     * @return {@link String}
     */
    public String createAlbumPath(long mTimeStamp) {
        StringBuilder builder;
        Date date = new Date(mTimeStamp);
        SimpleDateFormat.getDateInstance();

        // Names have one-second resolution, so two timestamps within the same second produce the
        // same path. Digits follow the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'COLLAGE'_yyyyMMdd_HHmmss", Locale.getDefault());
        String filename;

        filename = simpleDateFormat.format(date);

        // DCIM path.
        if (albumDir != null) {
            builder = new StringBuilder(albumDir);
        } else {
            builder = new StringBuilder(defaultDir);
        }

        // Fallback chain: use the directory if it exists, or create it. If creation fails, use
        // DCIM/Camera only if it already exists, then the external root only if it exists, and
        // otherwise throw.
        boolean have = new File(builder.toString()).exists();

        if (!have) {
            // 创建相册.
            have = new File(builder.toString()).mkdirs();
            if (!have) {
                // Re-path DCIM/Camera.
                builder = new StringBuilder(defaultDir);
                have = new File(builder.toString()).exists();

                if (!have) {
                    // Re-path external root.
                    builder = new StringBuilder(externalRoot);
                    have = new File(builder.toString()).exists();

                    if (!have) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }

        // Copies the last character so a separator is added only when the directory lacks a
        // trailing '/'. For example, "/a/b" becomes "/a/b/COLLAGE_…" and "/a/b/" is left
        // unchanged.
        char[] sequence = new char[1];
        int end = builder.length();
        builder.getChars(end - 1, end, sequence, 0);
        if (sequence[0] != "/".charAt(0))
            builder.append(File.separatorChar);
        // 文件名
        builder.append(filename);

        // Keys off the format field. Any CompressFormat constant other than PNG and WEBP,
        // including JPEG, gets ".jpg".
        switch (this.format) {
            case JPEG:
            default:
                builder.append(".jpg");
                break;

            case PNG:
                builder.append(".png");
                break;

            case WEBP:
                builder.append(".webp");
                break;
        }

        return builder.toString();
    }

    /**
     * 此方法创建了保存路径。
     *
     * @return {@link String}
     */
    public String createCutoutPath(long mTimeStamp, String imageDir, String dirName, CompressFormat format) {
        StringBuilder builder;
        Date date = new Date(mTimeStamp);
        SimpleDateFormat.getDateInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'cutout'_yyyyMMdd_HHmmss", Locale.getDefault());
        String filename;

        filename = simpleDateFormat.format(date);

        // DCIM path.
        if (TextUtils.isEmpty(dirName)) {
            // TextUtils.isEmpty is true for both null and "", so either value puts the file in the
            // editorCutout subdirectory of imageDir.
            builder = new StringBuilder(imageDir + "/" + "editorCutout");
        } else {
            builder = new StringBuilder(imageDir + "/" + dirName);
        }

        boolean have = new File(builder.toString()).exists();

        if (!have) {
            // 创建相册.
            have = new File(builder.toString()).mkdirs();
            // After this fallback the file is placed in DCIM/Camera or the external root rather
            // than under imageDir.
            if (!have) {
                // Re-path DCIM/Camera.
                builder = new StringBuilder(defaultDir);
                have = new File(builder.toString()).exists();

                if (!have) {
                    // Re-path external root.
                    builder = new StringBuilder(externalRoot);
                    have = new File(builder.toString()).exists();

                    if (!have) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }

        // Unlike createAlbumPath, the separator is added unconditionally.
        builder.append(File.separatorChar);
        // 文件名
        builder.append(filename);

        // Uses the format argument, not the format field, so the extension matches the format the
        // caller will compress with.
        switch (format) {
            case JPEG:
            default:
                builder.append(".jpg");
                break;

            case PNG:
                builder.append(".png");
                break;

            case WEBP:
                builder.append(".webp");
                break;
        }

        return builder.toString();
    }

    /**
     * Only the eight listed pixel sizes change the selection. Any other value, such as 800, leaves
     * maxSize as it was, and the current value is still returned.
     */
    public MaxSize setMaxSize(int size) {
        switch (size) {
            case 720:
                maxSize = MaxSize.P720;
                break;
            case 1024:
                maxSize = MaxSize.P1024;
                break;
            case 1080:
                maxSize = MaxSize.P1080;
                break;
            case 1660:
                maxSize = MaxSize.P1660;
                break;
            case 1920:
                maxSize = MaxSize.P1920;
                break;
            case 2048:
                maxSize = MaxSize.P2048;
                break;
            case 3200:
                maxSize = MaxSize.P3200;
                break;
            case 4096:
                maxSize = MaxSize.P4096;
                break;
            default:
                break;

        }
        return maxSize;
    }

    /**
     * Works on the editorCutout directory under getStorageDir's Pictures path, which is the same
     * place saveBitmap writes when dirName is empty.
     */
    public boolean deleteCutouts(Context context) {

        String pictures = getStorageDir(context, Environment.DIRECTORY_PICTURES);
        File file = new File(pictures + "/" + "editorCutout");

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File result : files) {
                    if (result != null && result.exists()) {
                        // The result of delete is ignored. Non-empty subdirectories cannot be
                        // deleted this way and are left in place.
                        result.delete();
                    }
                }
            }
            // Returns true whenever the directory exists, even if some deletions failed.
            return true;
        }
        return false;
    }

    /**
     * Return storage dir
     * 返回权限目录
     *
     * @param context 上下文
     * @param type    Environment.DIRECTORY_PICTURES
     * @return 目录路径，外部存储不可用时为应用内部文件目录
     */
    public String getStorageDir(Context context, String type) {
        String path = null;
        // A null context yields null before any storage is touched.
        if (context == null) {
            return path;
        }
        try {
            // Get the directory 获得Picture目录
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                // Check on IO problems with external root dir path.
                File rootPath = context.getExternalFilesDir(type);
                // getExternalFilesDir can return null when the storage is unavailable; path then
                // stays null and the internal fallback applies.
                if (rootPath != null) {
                    if (rootPath.exists()) { // Check as directory.
                        path = rootPath.getPath();
                    } else {
                        try {
                            // If mkdirs fails, path stays null and the internal files directory is
                            // used.
                            if (rootPath.mkdirs()) { // Create as directory.
                                path = rootPath.getPath();
                            }
                        } catch (SecurityException e) {
                            Log.e(TAG, "SecurityException  " + e.getMessage());
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the external lookup is logged and leads to the
            // internal files directory.
            Log.e(TAG, "NullPointerException " + e.getMessage());
            path = null;
        }
        // Check for external storage
        if (null == path) {
            // App-private internal storage is the final fallback, so a non-null context always
            // gets a non-null path here.
            path = context.getFilesDir().getPath();
        }
        return path;
    }

    public CompressFormat selectFormat(String compress) {
        // Switching on a null String throws NullPointerException. Unrecognised names leave the
        // current format unchanged and return it.
        switch (compress) {
            case "JPEG":
                this.format = CompressFormat.JPEG;
                break;
            case "PNG":
                this.format = CompressFormat.PNG;
                break;
            case "WEBP":
                this.format = CompressFormat.WEBP;
                break;
        }
        return format;
    }

    /**
     * 获得图片压缩的质量
     *
     * @return {@link #quality}
     */
    public int getQuality() {
        return this.quality;
    }

    /**
     * 返回该输出格式的MIME类型。
     *
     * @return 当前输出格式的MIME类型。
     */
    public String getMimeType() {
        // JPEG, and any constant not listed, maps to image/jpeg.
        String mime = "image/jpeg";

        switch (this.format) {
            case JPEG:
                break;
            case PNG:
                mime = "image/png";
                break;
            case WEBP:
                mime = "image/webp";
                break;
        }

        return mime;
    }

    /**
     * 返回 URI。
     *
     * @return URI。
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * 返回输出格式。
     *
     * @return 输出格式。
     */
    public CompressFormat getFormat() {
        return this.format;
    }

    /**
     * 返回输出分辨率。
     *
     * @return 输出分辨率。
     */
    public MaxSize getMaxSize() {
        return this.maxSize;
    }

    /**
     * 返回输出的位图是否添加到相册。
     *
     * @return 如果添加到相册则为true，否则为false。
     */
    public boolean isAddToGallery() {
        return this.addToGallery;
    }

    /**
     * 返回图像导出是否开启。
     *
     * @return 如果启用则为true，否则为false。
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 返回是否保存原图象。
     *
     * @return 如果保存则为 true，否则为 false。
     */
    public boolean isKeepSource() {
        return this.keepSource;
    }

    /**
     * 选择并返回合适的目标分辨率。
     *
     * @param tileCount 输入尺寸。
     * @param photoWidth 照片宽度。
     * @param photoHeight 照片高度。
     * @return 目标分辨率。
     */
    public int chooseTargetSize(int tileCount, float photoWidth, float photoHeight) {
        // Below or at 1080 tiles the answer is 720. Above that, it is 1080 only when photoWidth ×
        // photoHeight reaches 1080². For example, 1000×1000 gives 1166.4 > 1000, so 720, while
        // 2000×1500 gives 777.6 < 2000, so 1080.
        int result = 720;

        if (tileCount > 1080) {
            float area = 1080 * 1080;
            float res = area / photoHeight;

            // A photoHeight of 0 makes res positive infinity, which selects 720 for any finite
            // width.
            result = res > photoWidth ? 720 : 1080;
        }
        return result;
    }

    /**
     * A null bitmap returns null and posts nothing. Otherwise the file is written synchronously
     * and the returned path is non-null only when compress reported success. An
     * IllegalStateException from createCutoutPath propagates to the caller.
     */
    public String saveBitmap(Context context, long timestamp, final Bitmap bitmap, String dirName, Handler handler, final UriTask task, final CompressFormat compressFormat) {
        if (bitmap != null) {
            String storage = getStorageDir(context, Environment.DIRECTORY_PICTURES);
            String path = createCutoutPath(timestamp, storage, dirName, compressFormat);
            final File outFile = new File(path);
            OutputStream out = null;
            boolean ok = false;
            // Both branches compress at fixed quality 80 using the compressFormat argument. This
            // branch also catches SecurityException and other exceptions, while the other branch
            // catches only IOException.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                try {
                    out = new FileOutputStream(outFile);
                    ok = bitmap.compress(compressFormat, 80, out);
                } catch (SecurityException e) {
                    Log.e(TAG, "securityException = " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "securityException = " + e.getMessage());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // A failed close marks the save as failed even if compress succeeded,
                            // so the callback path deletes the file.
                            ok = false;
                            Log.e(TAG, "IOException = " + e.getMessage());
                        }
                    }
                }
            } else {
                try (OutputStream outputStream = new FileOutputStream(outFile)) {
                    ok = bitmap.compress(compressFormat, 80, outputStream);
                } catch (IOException e) {
                    ok = false;
                    e.printStackTrace();
                }
            }

            final boolean saved = ok;
            // The callback runs on the Handler's thread after this method has already returned. On
            // failure the partial file is deleted there before onFileDeleted is called. Nothing
            // happens if the task has no callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback callback = task.getCallback();

                    if (callback != null) {
                        if (saved) {
                            callback.onResult(Uri.fromFile(outFile));
                        } else {
                            FileUtils.deleteQuietly(outFile);
                            callback.onFileDeleted();
                        }
                    }
                }
            });
            return saved ? path : null;
        }
        return null;
    }

    /**
     * 设定输出的位图添加到相册。
     *
     * @param addToGallery 如果添加到相册则为true，否则为false。
     */
    public void setAddToGallery(boolean addToGallery) {
        this.addToGallery = addToGallery;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * 设置图像导出是否开启。
     *
     * @param enabled 如果启用则为true，否则为false。
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置保存路径的Uri
     *
     * @param uri {@link Uri}
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * 设置输出格式。
     *
     * @param format 输出格式。
     */
    public void setFormat(CompressFormat format) {
        this.format = format;
    }

    public void setMaxPhotoSize(int width, int height) {
        // Mutates the shared enum constant currently selected, for example P1920, instead of
        // choosing a different constant.
        maxSize.setPhotoSize(width, height);
    }

    /**
     * 设定是否保存原图象。
     *
     * @param keep 如果保存则为true，否则为false。
     */
    public void setKeepSource(boolean keep) {
        this.keepSource = keep;
    }

    /**
     * 此枚举定义了可选的输出分辨率。
     *
     * <p>
     * 用于控制输出图片的分辨率，单位为像素。
     */
    public enum MaxSize {
        P720(720, 720),
        P1024(1024, 1024),
        P1080(1080, 1080),
        P1660(1660, 1660),
        P1920(1920, 1920),
        P2048(2048, 2048),
        P3200(3200, 3200),
        P4096(4096, 4096);
        private int width;
        private int height;

        MaxSize(int x, int y) {
            this.width = x;
            this.height = y;
        }

        /**
         * 把要输出的文件大小转换为一个尺寸
         *
         * @param model 文件属性
         * @return 宽和高
         */
        public Pair<Integer, Integer> convert(LensRatio model) {
            int destHeight;
            int destWidth;
            float ratio = model.ratio();

            // Landscape ratios keep the width field as the short side. For P1080 at ratio 1.5, the
            // result is 1620×1080.
            if (ratio > 1) {
                destHeight = width;
                destWidth = (int) (ratio * destHeight);
            } else {
                destWidth = height;
                // Portrait or square ratios keep the height field as the short side. For P1080 at
                // 0.75, the result is 1080×1440. A ratio of 0 gives infinity, and the int cast
                // turns that into Integer.MAX_VALUE.
                destHeight = (int) (destWidth * 1 / ratio);
            }
            return new Pair<>(destWidth, destHeight);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Changes the constant itself, so the new size applies everywhere that constant is used
         * until it is set again.
         */
        public void setPhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
