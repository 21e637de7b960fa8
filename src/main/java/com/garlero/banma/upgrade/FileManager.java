package com.garlero.banma.upgrade;

import android.os.Environment;

import java.io.File;

/**
 * Where the upgrade service stores a downloaded installer on external storage.
 */
public class FileManager {

    /**
     * Directory for downloaded installers, ending with a separator.
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "banma" + File.separator + "apk" + File.separator;

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }
}
