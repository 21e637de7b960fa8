/*
 * Result callback for a crop: either the saved output Uri with the crop's offset and pixel size,
 * or the Throwable that stopped it.
 */
package com.garlero.banma.view.ucrop.callback;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface BitmapCropCallback {

    void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(@NonNull Throwable t);

}
