package app.cutout.file;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathUtils {

    /**
     * Returns a file system path for the uri, or null when no path can be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        String filePath = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath = getDocumentPath(context, uri);
        } else {
            filePath = getDataPath(context, uri);
        }

        return filePath;
    }

    @SuppressLint("NewApi")
    private static String getDocumentPath(Context context, Uri uri) {
        String path = null;
        String wholeID = null;

        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A media document id has the form "type:id"; only the part after the colon is the row
            // id in MediaStore.
            wholeID = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) { // MediaProvider
                // '?' is replaced by the id part of the document id

                String id = wholeID.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};

                path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);

            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // Long.valueOf throws NumberFormatException when the downloads document id is not
                // purely numeric.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(wholeID));

                    path = queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    // no path can be resolved for a non-numeric id; path stays null
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }

        return path;
    }

    static private String getDataPath(Context context, Uri uri) {
        String filePath = null;
        filePath = queryDataColumn(context, uri, null, null);

        return filePath;
    }

    /* @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /* @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

	// Reads the "_data" column of the first matching row, or returns null.
	public static String queryDataColumn(final Context context, final Uri uri, final String selection,
			final String[] selectionArgs) {
		Cursor cursor = null;
		final String columnData = "_data";
		final String[] projections = { columnData };

		String filePath = null;
		try{
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(uri, projections, selection, selectionArgs, null);

			// Only the first row is read; an empty cursor or a missing column leaves the result
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				final int columnIndex = cursor.getColumnIndex(projections[0]);
				filePath = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			// failures leave the path null
		} finally {
			if(cursor!=null) {
				cursor.close();
			}

		}
		return filePath;
	}
}
