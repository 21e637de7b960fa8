package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the photo view's tap callback (the library is served by no registry).
 */
public interface OnPhotoTapListener {

    /**
     * @param x where the tap fell across the shown image, 0 at its left edge and 1 at its right
     * @param y the same from its top edge to its bottom edge
     */
    void onPhotoTap(ImageView view, float x, float y);
}
