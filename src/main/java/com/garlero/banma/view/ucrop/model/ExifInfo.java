package com.garlero.banma.view.ucrop.model;

/**
 * How a loaded picture has to be turned to stand upright, read from its EXIF orientation.
 */
public class ExifInfo {

    /**
     * Clockwise rotation in degrees: 0, 90, 180 or 270.
     */
    private int mExifDegrees;
    /**
     * -1 when the picture is also mirrored horizontally after the rotation, otherwise 1.
     */
    private int mExifTranslation;

    public ExifInfo(int exifDegrees, int exifTranslation) {
        mExifDegrees = exifDegrees;
        mExifTranslation = exifTranslation;
    }

    public int getExifDegrees() {
        return mExifDegrees;
    }

    public int getExifTranslation() {
        return mExifTranslation;
    }

}
