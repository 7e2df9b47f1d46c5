/*
 * Save folder for images: app3075 under the public Pictures directory, ending in a slash so file
 * names can be appended.
 */
package com.zenvolio.core.config;

import android.os.Environment;

public class FileSaveDir {
    public static String SAVE_IMAGE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .getPath() + "/app3075/";
}
