/*
 * Writes a bitmap as a JPEG file named after the current time in milliseconds inside dir, and
 * returns its absolute path.
 */
package com.briravio.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 把图片存成 dir 下的 jpg 文件，返回文件路径；失败时返回 null
     */
    public static String saveImageToSD(Bitmap bitmap, String dir) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        // The result of mkdirs is not checked; if the folder cannot be created, opening the stream
        // throws IOException and the method returns null.
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0–100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
