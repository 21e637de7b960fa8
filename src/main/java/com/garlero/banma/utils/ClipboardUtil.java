/*
 * Puts the given text on the system clipboard as a plain-text clip labeled "text", replacing the
 * current primary clip.
 */
package com.garlero.banma.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {
    public static void copyText2Clipboard(Context context, String text) {
        ClipboardManager mClipboard;
        mClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData
                .newPlainText("text", text);
        mClipboard.setPrimaryClip(clip);
    }
}
