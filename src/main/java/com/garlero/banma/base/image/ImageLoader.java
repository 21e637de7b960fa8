/*
 * Wraps Glide behind a lazily created singleton so that avatars, plain images, rounded images and
 * GIFs all load through one place. Every load method first reads the shared isShowImage flag. When
 * the flag is true it builds a Glide request with a cross-fade, an optional crop transform, and
 * placeholder and error drawables. When it is false no request is made and the placeholder
 * resource is set straight on the view. The class also clears Glide's memory and disk caches,
 * fetches one bitmap synchronously, and reports the on-disk image cache size as readable text.
 */
package com.garlero.banma.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.garlero.banma.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {

    public static final String TAG = "ImageLoader";
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ImageLoader mInstance;
    public static final int IMAGE_TYPE = 0;
    public static final int GIF_TYPE = 1;
    /**
     * Drawable ids used by the overloads that take no explicit resources; setDefaultOptions fills
     * them in from the constructor, so they are set before any load call.
     */
    private int defaultImageResId;
    private int defaultAvatarResId;
    /**
     * Shared switch read by every load method; it starts true, and turning it off makes loads show
     * only the placeholder without any network request.
     */
    private boolean isShowImage = true;

    private ImageLoader() {
        setDefaultOptions();
    }

    public static ImageLoader getInstance() {
        // The first check avoids taking the lock on every call; the second check, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader();
                }

            }
        }

        return mInstance;
    }

    /**
     * Picks the largest unit that stays at or above 1 and rounds half up to two decimals, e.g.
     * 1536 bytes gives 1.50KB and 3,145,728 bytes gives 3.00MB.
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Only a size of exactly zero lands here, and it yields the fixed text 0.00M.
        if (kiloByte == 0) {
            return "0.00M";
        } else if (kiloByte < 1) {
            // Below 1024 bytes the raw double is printed unrounded, so 512 bytes becomes
            // 512.0Byte.
            return size + "Byte";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                // Building from Double.toString rounds the double's short decimal text rather than
                // its exact binary value.
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
                    return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
                        return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal result4 = new BigDecimal(teraBytes);
                        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
    }

    /**
     * Public, so calling it again resets both default drawables; the constructor relies on it to
     * initialise them.
     */
    public void setDefaultOptions() {
        defaultImageResId = com.garlero.banma.R.drawable.default_image_icon;
        defaultAvatarResId = com.garlero.banma.R.drawable.default_personal_icon;
    }

    /**
     * 加载头像图片
     */
    public void loadAvatar(Context context, String url, ImageView imageView) {
        // Only this overload attaches LoggingListener, so Glide failures and successes for default
        // avatars are logged in debug builds.
        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .listener(new LoggingListener<>())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .placeholder(defaultAvatarResId)
                    .error(defaultAvatarResId)
                    .into(imageView);
        } else {
            // With images off, the default avatar is shown without the circle crop.
            imageView.setImageResource(defaultAvatarResId);
        }
    }

    /**
     * 加载头像图片
     */
    public void loadAvatar(Context context, String url, ImageView imageView, int placeholderResId,int errorResID) {
        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(context))
                    .placeholder(placeholderResId)
                    .error(errorResID)
                    .into(imageView);
        } else {
            // With images off, the placeholder is shown and errorResID is never used.
            imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * 加载普通图片
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 页面
     */
    public void loadImage(Context context, String url, ImageView imageView) {

        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .placeholder(defaultImageResId)
                    .error(defaultImageResId)
                    .into(imageView);
        } else {
            imageView.setImageResource(defaultImageResId);
        }
    }

    /**
     * 加载普通图片
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 页面
     */
    public void loadImage(Context context, String url, ImageView imageView, int placeholderResId,int errorResID) {

        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .placeholder(placeholderResId)
                    .error(errorResID)
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 页面
     * @param radius 圆角弧度
     */
    public void loadRoundImage(Context context, String url, ImageView imageView,int radius) {

        if (isShowImage) {
            // RoundedCornersTransformation gets radius as the corner radius and a margin of 0.
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(context, radius, 0))
                    .placeholder(defaultImageResId)
                    .error(defaultImageResId)
                    .into(imageView);
        } else {
            imageView.setImageResource(defaultImageResId);
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 页面
     * @param radius 圆角弧度
     */
    public void loadRoundImage(Context context, String url, ImageView imageView,int radius,int placeholderResId,int errorResID) {

        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .crossFade()
                    .bitmapTransform(new RoundedCornersTransformation(context, radius, 0))
                    .placeholder(placeholderResId)
                    .error(errorResID)
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * 加载GIF图
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 视图
     */
    public void loadGif(Context context, String url, ImageView imageView) {

        if (isShowImage) {
            // The SOURCE strategy caches the original downloaded data rather than a transformed
            // result, so later loads decode the GIF from the cached file.
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//设置缓存源
                    .crossFade()
                    .placeholder(defaultImageResId)
                    .error(defaultImageResId)
                    .into(imageView);
        } else {
            imageView.setImageResource(defaultImageResId);
        }
    }

    /**
     * 加载GIF图
     *
     * @param context 上下文
     * @param url 网址
     * @param imageView 视图
     */
    public void loadGif(Context context, String url, ImageView imageView,int placeholderResId,int errorResID) {

        if (isShowImage) {
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//设置缓存源
                    .crossFade()
                    .placeholder(placeholderResId)
                    .error(errorResID)
                    .into(imageView);
        } else {
            imageView.setImageResource(placeholderResId);
        }
    }

    public void clearDiskCache(Context context) {
        // Glide's clearDiskCache has to run on a background thread, while clearMemory below has to
        // run on the main thread.
        Glide.get(context.getApplicationContext()).clearDiskCache();
    }

    public void clearCacheMemory(Context context) {

        Glide.get(context.getApplicationContext()).clearMemory();
    }

    public Bitmap getURIBitmap(Context context, String url) {

        // Stays null when the load is interrupted or fails, so callers must handle a null result.
        Bitmap bitmap = null;

        try {
            // get() blocks the calling thread until Glide has decoded a 500 by 500 centre-cropped
            // bitmap, so this has to run off the main thread.
            bitmap = Glide.with(context.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(500,500)
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up this thread still sees it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String getCacheSize(Context context) {
        // Returned as an empty string if computing the size throws.
        String cacheSize = "";

        try {
            // Measures only Glide's default internal disk cache folder under the app cache
            // directory.
            cacheSize = getFormatSize(getFolderSize(new File(context.getCacheDir()+ "/image_manager_disk_cache")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return cacheSize;
    }

    /**
     * Sums file lengths depth first through subdirectories. If a directory cannot be listed,
     * listFiles gives null and the loop throws. The catch swallows that, and the sum so far is
     * returned, which is 0 at the top level.
     */
    private  long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (File aFileList : fileList) {
                // 如果下面还有文件
                if (aFileList.isDirectory()) {
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Inner class; returning false from both callbacks lets Glide carry on with its normal
     * handling, setting either the error drawable or the loaded image.
     */
    public class LoggingListener<T, R> implements RequestListener<T, R> {
        @Override
        public boolean onException(final Exception e, final Object model, final Target target, final boolean isFirstResource) {
            // Logs only when LogUtils reports debug mode, which keeps release builds quiet.
            if (LogUtils.isDebugMode()) {
                Log.d("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(final Object resource, final Object model, final Target target, final boolean isFromMemoryCache, final boolean isFirstResource) {
            if (LogUtils.isDebugMode()) {
                Log.d("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource));
            }
            return false;
        }
    }
}
