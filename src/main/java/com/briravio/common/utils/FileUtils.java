/*
 * Turns a Uri into a file path string and takes the extension from a file name. Content URIs are
 * resolved through the MediaStore DATA column; any other URI returns its path part.
 */
package com.briravio.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * content uri 查出文件路径；file uri 或普通路径直接返回路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks only for the DATA column.
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor or an empty result yields null. A missing column makes
                // getColumnIndexOrThrow throw, and the catch turns that into null as well.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        return uri.getPath();
    }

    /**
     * 文件扩展名（不带点），没有时返回空串
     */
    public static String getFormatName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Splits at the last dot: "photo.final.JPG" gives "JPG", "README" gives "", and "name."
        // gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
