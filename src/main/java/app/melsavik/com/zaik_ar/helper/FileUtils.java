/*
 * Resolves a Uri to a filesystem path. A file Uri gives its own path, and any scheme other than
 * content gives null. Content Uris are handled by authority: document Uris from the
 * external-storage, downloads and media providers are mapped to a path or to a MediaStore lookup,
 * and every other content Uri is queried as it is. Each query goes through getDataColumn, which
 * reads the DATA column of the first row and turns any failure into null.
 */
package app.melsavik.com.zaik_ar.helper;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Turns a picked Uri (file://, or content:// from MediaStore or a documents provider) into a file path.
 */
public class FileUtils {

    /** The file path behind the Uri, or null when it can't be resolved. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A limit of 2 splits only at the first colon, so "primary:DCIM/a:b.jpg" yields
            // "primary" and "DCIM/a:b.jpg", and the colons inside the path are kept.
            String[] split = docId.split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume maps to a path; ids for other volumes, or ids without a
                // colon, return null here rather than falling through to a query.
                if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself, so everything after the four-character
                // prefix is returned unchanged.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Other download ids are parsed as a numeric row id and appended to the
                    // public_downloads Uri; a non-numeric id is caught below and yields null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // The part before the colon picks the MediaStore table and the part after it is looked
            // up as that table's _ID; any type other than image, video or audio uses the general
            // external files table.
            if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The id is bound to the ? placeholder as a selection argument instead of being
                // joined into the selection text.
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        // Non-document content Uris, document Uris from other providers, and media ids without a
        // colon all reach this direct query.
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // query may return null, and try-with-resources skips closing a null resource; a cursor
        // with no rows also ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e("FileUtils", "no path for " + uri, e);
        }
        return null;
    }
}
