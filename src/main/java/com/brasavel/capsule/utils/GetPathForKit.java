/*
 * Turns a picked image Uri into a filesystem path by checking its form in order. A file Uri gives
 * its own path, and a document Uri is split into type and id and mapped to external storage or a
 * MediaStore row. Any other content Uri is queried for its DATA column, and anything else yields
 * null.
 */
package com.brasavel.capsule.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked picture's Uri (a file, a media content Uri or a KitKat document Uri) to a
 * file path.
 */
public class GetPathForKit {

    /**
     * Null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris are also content Uris, so they are checked first because their id must be
        // decoded before any lookup.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "type:rest"; for example, "primary:DCIM/a.jpg" splits into
            // {"primary", "DCIM/a.jpg"} and gives external storage + "/DCIM/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())
                    && "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            // Here split[1] is taken as the row id and looked up among external images, whatever
            // type split[0] names.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
            }
            // Documents from any other provider are not resolved.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row. Returns null when the query gives no cursor
     * or no rows, and closes the cursor once it has been read.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
