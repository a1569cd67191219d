/*
 * Static helpers for a cutout image feature: they pick a storage directory, build a timestamped
 * PNG path under it, write a bitmap there, and do small gesture and size arithmetic. saveBitmap
 * drives the file chain: it asks getStorageDir for an app-specific pictures folder and passes that
 * to createOutputFile, which makes the album folder or falls back from it. It then compresses the
 * bitmap into the returned path. The two static path fields are read once at class load and serve
 * only as createOutputFile's fallbacks. The angle, distance, dp and target-size helpers stand
 * alone and share no state.
 */
package app.cutout.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageFileUtils {
	/**
	 * Resolved once when the class loads; createOutputFile uses it only as the first fallback
	 * folder and checks that it exists but never creates it.
	 */
	public static String cameraDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()+"/Camera";
	public static String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Returns storageDir/albumDir/CUTOUT_<date>_<time>.png, using "cutout" as the folder when
	 * albumDir is null or empty; names have one-second resolution, so two calls in the same second
	 * give the same path.
	 */
	public static String createOutputFile(long timeStamp, String storageDir, String albumDir) {
		Date createdDate = new Date(timeStamp);
		SimpleDateFormat.getDateInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'CUTOUT'_yyyyMMdd_HHmmss", Locale.getDefault());
		String imageName = simpleDateFormat.format(createdDate);
		StringBuilder path;
		if (TextUtils.isEmpty(albumDir)) {
			path = new StringBuilder(storageDir + "/" + "cutout");
		} else {
			path = new StringBuilder(storageDir + "/" + albumDir);
		}
		File folderDir = new File(path.toString());
		boolean isExists = folderDir.exists();
		// fall back to the camera folder, then the storage root, when the album folder cannot be created
		if (!isExists && !folderDir.mkdirs()) {
			path = new StringBuilder(cameraDirectory);
			if (!new File(path.toString()).exists()) {
				path = new StringBuilder(externalStorageRoot);
				if(!new File(path.toString()).exists()) {
					// Reached only when the album folder is missing, mkdirs fails and neither
					// fallback folder exists.
					throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
				}
			}
		}
		path.append(File.separatorChar);
		return path.append(imageName).append(".png").toString();
	}

	/**
	 * Returns the turn in degrees from the first pointer to the second, using the vector from each
	 * pointer to the focus; the result is not wrapped, so it can lie anywhere between -360 and
	 * 360. Example: focus (0,0) and first (1,0) give atan2(0,-1) = 180, second (0,1) gives
	 * atan2(-1,0) = -90, so the result is -270.
	 */
	public static float angleBetween(float focusX, float focusY, float firstPointerX, float firstPointerY, float
			secondPointerX, float secondPointerY) {
		return (float) Math.toDegrees(Math.atan2(focusY - secondPointerY, focusX - secondPointerX)) -
				(float) Math.toDegrees(Math.atan2(focusY - firstPointerY, focusX - firstPointerX));
	}

	/**
	 * Divides the second pointer's distance from the focus by the first's; for example, 100 over
	 * 50 gives 2.0. A first pointer on the focus makes the float division give Infinity, or NaN if
	 * both pointers lie on it.
	 */
	public static float distanceRatio(float focusX, float focusY, float firstPointerX, float firstPointerY, float
			secondPointerX, float secondPointerY) {
		return (float) Math.sqrt(Math.pow(focusX - secondPointerX, 2D) + Math.pow(focusY - secondPointerY, 2D)) /
				(float) Math.sqrt(Math.pow(focusX - firstPointerX, 2D) + Math.pow(focusY - firstPointerY, 2D));
	}

	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
		// density 2.75 is 27.5, which gives 28.
		return (int) (dp * density + 0.5F);
	}

	/**
	 * Returns the app-specific external directory for type and creates it when missing. It falls
	 * back to internal app storage when external storage is unusable, the directory is null or
	 * mkdirs fails; a null context gives null.
	 */
	public static String getStorageDir(Context context, String type) {
		String path = null;
		if (context == null) {
			return null;
		}

		try {
			// External storage is tried when it is mounted or when it is built in rather than
			// removable.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					|| !Environment.isExternalStorageRemovable()) {

				File externalFilePath = context.getExternalFilesDir(type);
				if (externalFilePath != null) {
					if (externalFilePath.exists()) {
						path = externalFilePath.getPath();
					} else {
						try {
							// mkdirs creates the missing directory and any missing parents.
							if (externalFilePath.mkdirs()) {
								path = externalFilePath.getPath();
							}
						} catch (SecurityException e) {
							Log.e("Utils", "SecurityException  " + e.getMessage());
						}

					}
				}

			}
		} catch (NullPointerException e) {
			Log.e("Utils", "NullPointerException " + e.getMessage());
		}

		if (path == null) {
			return context.getFilesDir().getPath();
		} else {
			return path;
		}
	}

	/**
	 * Maps image size and orientation to a target width. The longer side picks a bucket: below 720
	 * gives 720, below 1080 gives 1080, below 1920 gives 1440, below 3000 gives 1920, otherwise
	 * 3000, and missing sizes give 1080. Orientation 1 with a bucket above 1080 yields 1080.
	 * Otherwise a nonzero orientation, or a bucket within maxWidth, yields 1920 in portrait or the
	 * bucket elsewhere. Only the non-portrait path clamps to limitedSize. Example: 1600x1200,
	 * orientation 0, maxWidth 2000, not portrait, limit 1200 gives bucket 1440, then 1440, then
	 * 1200.
	 */
	public static int computeTargetSize(int imageWidth
			, int imageHeight
			, int imageOrientation
			, int maxWidth
			, boolean isPortrait, int limitedSize) {
		int bitmapSize = 3000;
		if (imageWidth > 0 && imageHeight > 0) {
			int biggerSideSize = Math.max(imageWidth, imageHeight);
			if (biggerSideSize < 720) {
				bitmapSize = 720;
			} else if (biggerSideSize < 1080) {
				bitmapSize = 1080;
			} else if (biggerSideSize < 1920) {
				bitmapSize = 1440;
			} else if (biggerSideSize < 3000) {
				bitmapSize = 1920;
			}
		} else {
			bitmapSize = 1080;
		}

		if (isPortrait) {
			if ((imageOrientation == 1)
					&& (bitmapSize > 1080)) {
				maxWidth = 1080;
			} else if ((imageOrientation != 0)
					|| (bitmapSize <= maxWidth)) {
				maxWidth = 1920;
			}
		} else {
			if ((imageOrientation == 1)
					&& (bitmapSize > 1080)) {
				maxWidth = 1080;
			} else if ((imageOrientation != 0)
					|| (bitmapSize <= maxWidth)) {
				maxWidth = bitmapSize;
			}
			if (maxWidth > limitedSize) {
				maxWidth = limitedSize;
			}
		}
		return maxWidth;
	}


	/**
	 * Writes a lossless PNG and returns its path, or null when there is no bitmap or writing failed.
	 */
	public static String saveBitmap(Context context, Bitmap mBitmap, String albumName) {
		OutputStream os = null;
		if (mBitmap != null) {
			long createdTime = System.currentTimeMillis();
			// getStorageDir yields the app-specific Pictures folder or internal storage, and
			// createOutputFile may then create the album folder beneath it.
			String storageDir = getStorageDir(context, Environment.DIRECTORY_PICTURES);
			String outputFile = createOutputFile(createdTime,storageDir,albumName);
			File resultFile = new File(outputFile);
			// Both branches return null when opening or writing the file throws.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				try {
					// The stream is closed in finally; a failed close is only logged, and the path
					// is still returned.
					os = new FileOutputStream(resultFile);
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				} catch (SecurityException securityException) {
					Log.e("Utils", "securityException = " + securityException.getMessage());
					return null;
				} catch (Exception e) {
					Log.e("Utils", "securityException = " + e.getMessage());
					return null;
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						Log.e("Utils", "IOException = " + e.getMessage());
					}
				}
				return outputFile;
			} else {
				// try-with-resources closes the stream before the path is returned.
				try (OutputStream out = new FileOutputStream(resultFile)) {
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					Log.e("Utils", "securityException 11= ");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("Utils", "securityException e= " + e.getMessage());
					return null;
				}
			}

			return outputFile;
		}
		return null;
	}

}
