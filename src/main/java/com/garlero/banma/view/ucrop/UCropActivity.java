/*
 * Runs a crop request from the intent extras that UCrop writes. onCreate reads those extras into
 * fields, and then a worker thread decodes the source at a reduced sample size and reads its EXIF
 * orientation. The results of both worker threads come back through mHandler on the main thread,
 * where the bitmap is turned upright, shown, and handed to the overlay with the target ratio.
 * Confirm stays disabled until mBitmap is set, because the crop step reads it. The crop itself
 * runs on a second worker thread and ends the activity through setResultUri or setResultError.
 */
package com.garlero.banma.view.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlero.banma.R;
import com.garlero.banma.view.ucrop.callback.BitmapCropCallback;
import com.garlero.banma.view.ucrop.callback.BitmapLoadCallback;
import com.garlero.banma.view.ucrop.model.ExifInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片剪切
 * Shows the picture of UCrop.of with the centred crop area framed. Confirm crops that area, scales
 * it down to the largest size, writes it to the destination and answers RESULT_OK with the
 * destination Uri; a failure answers UCrop.RESULT_ERROR with its cause; cancel or back answers
 * RESULT_CANCELED.
 */
public class UCropActivity extends AppCompatActivity {

    /**
     * Used when the request carries no quality extra; Bitmap.compress ignores the quality for
     * lossless formats such as PNG.
     */
    private static final int DEFAULT_COMPRESS_QUALITY = 90;
    /**
     * Used when the request carries no format name.
     */
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private ImageView mImageView;
    private OverlayView mOverlayView;
    private TextView mConfirmView;

    private Uri mInputUri;
    private Uri mOutputUri;
    private float mAspectRatioX;
    private float mAspectRatioY;
    /**
     * Both are 0 when withMaxResultSize was not called. Decoding samples by the larger of the two,
     * while the final scaling step needs both to be above 0.
     */
    private int mMaxSizeX;
    private int mMaxSizeY;
    private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
    private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;

    /**
     * The upright picture, set once it has loaded.
     */
    private Bitmap mBitmap;
    /**
     * Bound to the main looper so that the worker threads can post their callbacks, which touch
     * views and fields, onto the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucrop);
        // The views must be found before setImageData runs, because it passes the grid counts to
        // mOverlayView.
        mImageView = (ImageView) findViewById(R.id.ucrop_image);
        mOverlayView = (OverlayView) findViewById(R.id.ucrop_overlay);
        mConfirmView = (TextView) findViewById(R.id.ucrop_confirm);
        findViewById(R.id.ucrop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on tap so that a second tap cannot start another crop thread that
                // writes to the same destination.
                setConfirmEnabled(false);
                cropAndSaveImage();
            }
        });
        // Kept disabled until the bitmap has loaded, so a tap cannot reach the crop step while
        // mBitmap is still null.
        setConfirmEnabled(false);

        // Without both Uris there is nothing to load or write, so the activity answers
        // RESULT_ERROR and stops before any thread starts.
        if (!setImageData(getIntent())) {
            setResultError(new NullPointerException("Both input and output Uri must be specified"));
            finish();
            return;
        }
        loadBitmap(new BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo, @NonNull String imageInputPath, @Nullable String imageOutputPath) {
                // The upright copy is used both for display and for cropping, so the crop offsets
                // later refer to the turned picture and not to the decoded one.
                mBitmap = transformBitmap(bitmap, exifInfo);
                mImageView.setImageBitmap(mBitmap);
                // The overlay gets the size after turning; for a 90 or 270 degree rotation, this
                // is the decoded size with width and height swapped.
                mOverlayView.setImage(mBitmap.getWidth(), mBitmap.getHeight(), getTargetAspectRatio());
                setConfirmEnabled(true);
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                // Decoding, EXIF and stream errors all end here with RESULT_ERROR carrying the
                // exception.
                setResultError(e);
                finish();
            }
        });
    }

    /**
     * Reads the request that UCrop put in the intent; false when the source or destination is
     * missing.
     */
    private boolean setImageData(@NonNull Intent intent) {
        mInputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        mOutputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Missing ratio extras read as 0, which getTargetAspectRatio turns into "no ratio".
        mAspectRatioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        mAspectRatioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        mMaxSizeX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        mMaxSizeY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        String formatName = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        if (formatName != null) {
            // The name comes from CompressFormat.name() in UCrop.Options; a name that valueOf does
            // not know throws IllegalArgumentException here, inside onCreate.
            mCompressFormat = Bitmap.CompressFormat.valueOf(formatName);
        }
        mCompressQuality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
        // Missing counts reach the overlay as 0.
        mOverlayView.setCropGrid(intent.getIntExtra(UCrop.Options.EXTRA_CROP_GRID_ROW_COUNT, 0),
                intent.getIntExtra(UCrop.Options.EXTRA_CROP_GRID_COLUMN_COUNT, 0));
        // Checked last, so the fields and the grid are already set even when the request is
        // rejected.
        return mInputUri != null && mOutputUri != null;
    }

    /**
     * Width / height of the crop area, or 0 when no ratio was asked for.
     */
    private float getTargetAspectRatio() {
        if (mAspectRatioX > 0 && mAspectRatioY > 0) {
            // For example, withAspectRatio(16, 9) gives 16 / 9 ≈ 1.78. A ratio with either side at
            // 0 or below falls through to 0, and the crop step then keeps the whole picture.
            return mAspectRatioX / mAspectRatioY;
        }
        return 0;
    }

    private void setConfirmEnabled(boolean enabled) {
        mConfirmView.setEnabled(enabled);
        // A disabled confirm is dimmed to 30% opacity instead of being hidden.
        mConfirmView.setAlpha(enabled ? 1f : 0.3f);
    }

    /**
     * Decodes the source and reads its EXIF orientation off the main thread; the callback runs on
     * the main thread.
     */
    private void loadBitmap(@NonNull final BitmapLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both reads block on I/O, which is why they run on this thread; the EXIF read
                    // happens only after a successful decode.
                    final Bitmap bitmap = decodeSampledBitmap(mInputUri);
                    final ExifInfo exifInfo = readExifInfo(mInputUri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a Uri without a path into the text "null",
                            // while the output path is passed as it is and may be null.
                            callback.onBitmapLoaded(bitmap, exifInfo, String.valueOf(mInputUri.getPath()), mOutputUri.getPath());
                        }
                    });
                } catch (final Exception e) {
                    // Any exception, including the IllegalArgumentException thrown for an
                    // undecodable source, reaches onFailure on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Halves the decoded size while the shorter side stays at least the largest asked size, so a
     * big photo does not fill the memory.
     */
    private Bitmap decodeSampledBitmap(@NonNull Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; it allocates no pixels and returns no
        // bitmap.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Bitmap could not be decoded from " + uri);
        }
        int sampleSize = 1;
        // Example: a 4000x3000 source with a maximum of 1000x800 gives required 1000 and shorter
        // 3000. 3000/2 = 1500 ≥ 1000, so sampleSize becomes 2; 3000/4 = 750 < 1000 stops the loop.
        // The picture is decoded at 2000x1500.
        int required = Math.max(mMaxSizeX, mMaxSizeY);
        if (required > 0) {
            int shorter = Math.min(options.outWidth, options.outHeight);
            // Only powers of two are produced, and the shorter side never drops below the required
            // size; with no maximum set, sampleSize stays 1.
            while (shorter / (sampleSize * 2) >= required) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap could not be decoded from " + uri);
        }
        return bitmap;
    }

    private Bitmap decode(@NonNull Uri uri, BitmapFactory.Options options) throws IOException {
        // Each call opens a new stream, because the stream read by the bounds pass cannot be read
        // again. A null stream becomes an IOException, so it reaches the failure callback.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            // decodeStream returns null for data it cannot decode instead of throwing, so
            // decodeSampledBitmap checks the result; the finally block closes the stream in both
            // cases.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * EXIF is read from file Uris; any other source is taken as upright.
     */
    private ExifInfo readExifInfo(@NonNull Uri uri) throws IOException {
        // ExifInterface here needs a file path, so content and other Uris are always treated as
        // upright and unmirrored.
        if (!"file".equals(uri.getScheme())) {
            return new ExifInfo(0, 1);
        }
        int orientation = new ExifInterface(uri.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return new ExifInfo(0, -1);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return new ExifInfo(180, 1);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return new ExifInfo(180, -1);
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose and transverse are stored as a 90 or 270 degree rotation followed by a
                // horizontal mirror, and flip-vertical as 180 plus a mirror.
                return new ExifInfo(90, -1);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return new ExifInfo(90, 1);
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return new ExifInfo(270, -1);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return new ExifInfo(270, 1);
            default:
                // Covers ORIENTATION_NORMAL, ORIENTATION_UNDEFINED and any other value.
                return new ExifInfo(0, 1);
        }
    }

    /**
     * Turns the decoded picture upright: rotation first, then the mirror.
     */
    private Bitmap transformBitmap(@NonNull Bitmap bitmap, @NonNull ExifInfo exifInfo) {
        // An upright picture is returned as the same object, without a copy.
        if (exifInfo.getExifDegrees() == 0 && exifInfo.getExifTranslation() == 1) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotating first and then mirroring matches the order that ExifInfo describes; swapping
        // the two would mirror the other axis for the 90 and 270 cases.
        matrix.postRotate(exifInfo.getExifDegrees());
        matrix.postScale(exifInfo.getExifTranslation(), 1);
        // createBitmap applies the matrix and shifts the result into positive coordinates, so a 90
        // degree turn of a 3000x4000 bitmap yields 4000x3000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void cropAndSaveImage() {
        // The offsets and size reported by the crop are not used here; only the Uri goes into the
        // result, and the activity finishes either way.
        cropAndSaveImage(new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                setResultUri(resultUri);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                setResultError(t);
                finish();
            }
        });
    }

    /**
     * Cuts the centred area of the target ratio, scales it down to fit the largest size and writes
     * it with the asked format and quality, off the main thread; the callback runs on the main
     * thread.
     */
    private void cropAndSaveImage(@NonNull final BitmapCropCallback callback) {
        // Read on the main thread before the worker starts, so the thread works on the bitmap that
        // was shown when confirm was tapped.
        final Bitmap source = mBitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = source.getWidth();
                    int height = source.getHeight();
                    float ratio = getTargetAspectRatio();
                    if (ratio > 0) {
                        // Example: a 4000x3000 picture with ratio 1 has 4000/3000 ≈ 1.33 > 1, so
                        // width becomes 3000. A 3000x4000 picture with ratio 16/9 has 0.75 < 1.78,
                        // so height becomes round(3000 / 1.78) = 1688. Math.max keeps each side at
                        // least 1 pixel.
                        if ((float) width / height > ratio) {
                            width = Math.max(1, Math.round(height * ratio));
                        } else {
                            height = Math.max(1, Math.round(width / ratio));
                        }
                    }
                    // This centres the area; in the 16/9 example, offsetY = (4000 - 1688) / 2 =
                    // 1156 and offsetX = 0.
                    final int offsetX = (source.getWidth() - width) / 2;
                    final int offsetY = (source.getHeight() - height) / 2;
                    Bitmap cropped = Bitmap.createBitmap(source, offsetX, offsetY, width, height);
                    // Only scales down, and only when both limits are set. Example: a 3000x3000
                    // crop with a 1000x800 limit uses scale min(0.333, 0.267) = 0.267, giving
                    // 800x800.
                    if (mMaxSizeX > 0 && mMaxSizeY > 0 && (width > mMaxSizeX || height > mMaxSizeY)) {
                        float scale = Math.min((float) mMaxSizeX / width, (float) mMaxSizeY / height);
                        cropped = Bitmap.createScaledBitmap(cropped,
                                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
                    }
                    // A null stream or a false return from compress becomes an IOException, so
                    // both failures reach onCropFailure.
                    OutputStream out = getContentResolver().openOutputStream(mOutputUri);
                    if (out == null) {
                        throw new IOException("Cannot open " + mOutputUri);
                    }
                    try {
                        if (!cropped.compress(mCompressFormat, mCompressQuality, out)) {
                            throw new IOException("Cannot write " + mOutputUri);
                        }
                    } finally {
                        // Closed in finally so that the destination stream is released even when
                        // compress fails or throws.
                        out.close();
                    }
                    // Read after scaling, so the callback receives the size that was actually
                    // written.
                    final int imageWidth = cropped.getWidth();
                    final int imageHeight = cropped.getHeight();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapCropped(mOutputUri, offsetX, offsetY, imageWidth, imageHeight);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCropFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private void setResultUri(Uri uri) {
        // Uses the same key that UCrop.getOutput reads.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, uri));
    }

    private void setResultError(Throwable throwable) {
        // Throwable is Serializable, so it travels as an extra that UCrop.getError reads back with
        // getSerializableExtra.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, throwable));
    }
}
