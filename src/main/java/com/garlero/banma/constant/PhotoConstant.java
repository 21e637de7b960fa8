/*
 * Request codes and extra keys for taking a photo or choosing images from the album, with limits
 * of nine images per selection and one for an avatar.
 */
package com.garlero.banma.constant;

/**
 * <pre>
 *     desc   : photo常量参数
 * </pre>
 */
public class PhotoConstant {
    public static final String PARAM_REQUEST_CODE = "request_code";
    /**
     * The three request codes are distinct, so one result handler can tell camera, album and photo
     * screen results apart.
     */
    public static final int REQUEST_CODE_LAUNCHCAMERA = 1;
    public static final int REQUEST_CODE_LAUNCHALBUM = 2;
    public static final int REQUEST_CODE_PHOTOACTIVITY = 3;
    public static final String IMAG_COUNT_TAG = "imagCountTag";
    public static final int MAX_IMAGE_COUNT = 9;
    public static final String PARAM_IMAGE_PATH = "image_path";
    public static final int MAX_AVATAR_IMAGE_COUNT = 1;
    public static final String OUTPUT_AVATAR_IMAGE_NAME = "OutputAvatarImage";
}
