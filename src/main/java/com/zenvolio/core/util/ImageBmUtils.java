package com.zenvolio.core.util;

import android.graphics.Bitmap;

import com.zenvolio.core.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageBmUtils {

    /**
     * Writes the bitmap as a JPEG into dir; the file's path, or null when it could not be written.
     */
    public static String saveBitmap(String dir, String fileName, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as name.jpg into the app's cache folder; the file's path, or null for no bitmap.
     */
    public static String saveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return saveBitmap(BaseApplication.getInstance().getCacheDir().getPath(), name + ".jpg", bitmap);
    }
}
