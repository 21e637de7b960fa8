/*
 * Receives the crop rectangle each time the overlay updates it.
 */
package com.garlero.banma.view.ucrop.callback;

import android.graphics.RectF;

public interface OverlayViewChangeListener {

    void onCropRectUpdated(RectF cropRect);

}
