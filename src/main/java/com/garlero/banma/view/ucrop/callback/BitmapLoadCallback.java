/*
 * Result callback for decoding an image: either the Bitmap with its ExifInfo and the paths it was
 * read from and may be written to, or the Exception that stopped it.
 */
package com.garlero.banma.view.ucrop.callback;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garlero.banma.view.ucrop.model.ExifInfo;

public interface BitmapLoadCallback {

    /**
     * imageOutputPath is the only nullable argument, so receivers must handle a load that has no
     * output target.
     */
    void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo, @NonNull String imageInputPath, @Nullable String imageOutputPath);

    void onFailure(@NonNull Exception e);

}
