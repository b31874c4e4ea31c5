/*
 * Finds the Pictures subfolder named after the app.
 */
package com.evrarel.lonpic.util;

import android.content.Context;
import android.os.Environment;

import com.longphoto.texxt.compress.R;

import java.io.File;

public class StorageUtils {

    /**
     * The app's folder under the public Pictures folder, made if missing.
     */
    public static File getImageDir(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // If a plain file already has this name, exists() is true and the file's path is returned
        // unchanged; a write into it then fails, which SaveShareTest relies on.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
