/*
 * Reads and writes bitmaps at content Uris through the ContentResolver, closing each stream in
 * finally even when decoding or compressing throws.
 */
package com.garlero.banma.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按Uri读写图片
 */
public class ImUtils {

    /**
     * 读取Uri处的图片，读不到时返回null
     */
    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // The resolver can return no stream; this is reported as no picture rather than as an
        // exception.
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * 把图片以JPEG（质量100）写到Uri处
     *
     * @return 是否写成功
     */
    public static boolean saveOutput(Context context, Bitmap bitmap, Uri uri) throws IOException {
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            return false;
        }
        try {
            // The result is compress's own success flag, while IOExceptions from opening or
            // closing propagate to the caller.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
