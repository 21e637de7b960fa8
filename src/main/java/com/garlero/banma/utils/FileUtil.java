package com.garlero.banma.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garlero.banma.constant.PhotoConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Longest side, in pixels, of a picture prepared for upload.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * MIME type from the file's extension; "application/octet-stream" when unknown, never null.
     */
    public static String getMIMEType(String path) {
        String type = null;
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0 && dot < path.length() - 1) {
            String extension = path.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null && (extension.equals("jpg") || extension.equals("jpeg"))) {
                type = "image/jpeg";
            } else if (type == null && extension.equals("png")) {
                type = "image/png";
            }
        }
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * Prepares a picture for upload: code REQUEST_CODE_LAUNCHCAMERA is the camera shot in
     * photoFile, otherwise the picked picture at source. It is scaled down to MAX_IMAGE_SIDE,
     * turned upright by its EXIF orientation and saved as a JPEG in cachePath. Returns that copy's
     * path, or the original path when the picture cannot be processed.
     */
    public static String modifyImage(Context context, int code, File photoFile, String cachePath, Uri source) {
        String sourcePath = (code == PhotoConstant.REQUEST_CODE_LAUNCHCAMERA && photoFile != null) ? photoFile.getPath() : source.getPath();
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
            if (bitmap == null) {
                return sourcePath;
            }
            bitmap = ImageUtils.rotateImageView(ImageUtils.readPictureDegree(sourcePath), bitmap);
            File target = new File(cachePath, "upload_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return sourcePath;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
