/*
 * Receives the new width-to-height ratio whenever the crop bounds change.
 */
package com.garlero.banma.view.ucrop.callback;

public interface CropBoundsChangeListener {

    void onCropAspectRatioChanged(float cropRatio);

}
