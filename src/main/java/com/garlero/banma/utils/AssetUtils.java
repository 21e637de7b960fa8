/*
 * Loads an asset file fully into memory and decodes it as UTF-8 text. It copies the bytes through
 * a 4 KB buffer, and any read failure is logged and turned into null.
 */
package com.garlero.banma.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取assets中的文件
 */
public class AssetUtils {

    /**
     * Reads assets/fileName as UTF-8 text; returns null when it cannot be read.
     */
    public static String getAssetFile2Str(Context context, String fileName) {
        // Declared outside the try so the finally block can close it. It stays null when open()
        // itself throws, which the null check covers.
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read() returns -1 at end of stream; only the first read bytes of each chunk are
            // copied because the last chunk is usually partial.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
