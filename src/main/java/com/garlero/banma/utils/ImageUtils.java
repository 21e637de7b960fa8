/*
 * Handles EXIF metadata of image files and rotates bitmaps to match it. readPictureDegree turns
 * the orientation tag into a clockwise angle, which rotateImageView applies. saveFileAttribute
 * copies a fixed tag list from an ExifInterface read earlier onto a newly written file. So
 * getImageAttributes must be called on the source before that file is overwritten.
 */
package com.garlero.banma.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片的EXIF信息与旋转
 */
public class ImageUtils {
    /**
     * Tags carried over by saveFileAttribute when a picture is written again.
     */
    private static final String[] ATTRIBUTES = {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP
    };

    /**
     * 读取图片的EXIF信息
     */
    public static ExifInterface getImageAttributes(String path) throws IOException {
        return new ExifInterface(path);
    }

    /**
     * 读取图片的旋转角度：0、90、180或270
     */
    public static int readPictureDegree(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A missing tag counts as normal, and mirrored or transposed orientations also fall to 0,
        // so only pure rotations are undone.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 按角度顺时针旋转图片；角度为0时返回原图
     */
    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; for 90 or 270 degrees width and height swap, so
        // 1280x960 becomes 960x1280.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 把EXIF信息写入path处的图片（重新保存图片会丢掉原来的EXIF信息）
     */
    public static void saveFileAttribute(ExifInterface exif, String path) throws IOException {
        ExifInterface target = new ExifInterface(path);
        for (String tag : ATTRIBUTES) {
            String value = exif.getAttribute(tag);
            // Tags absent in the source are skipped instead of being written as empty values.
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        // Changes reach the file only when saveAttributes rewrites it.
        target.saveAttributes();
    }
}
