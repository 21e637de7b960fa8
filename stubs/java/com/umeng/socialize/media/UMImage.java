package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the share SDK's image (the share SDK is served by no registry): an image resource
 * shown with shared content.
 */
public class UMImage {

    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
