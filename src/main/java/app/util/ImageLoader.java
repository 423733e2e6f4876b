package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.image.QueueOrder;
import bitmap.BitmapTransform;
import com.miui.cleaner.Application;
import com.miui.cleaner.go.R;
import display.BitmapRounder;
import image.listener.ImageLoadingListener;
import imageloader.DisplayOptions;
import imageloader.ImageLoaderConfig;
import naming.FileNameGenerator;

public class ImageLoader {

    /**
     * Identity post-processor: returns the same bitmap unchanged.
     */
    public static final BitmapTransform TRANSFORM_NONE = new BitmapTransform() {
        @Override
        public Bitmap apply(Bitmap source) {
            return source;
        }
    };

    /**
     * Guarded by the synchronized initImageLoader; set only after init returns, so a failed init
     * is retried.
     */
    private static boolean initialized;

    public static void display(String url, ImageView imageView, DisplayOptions options) {
        displayWithListener(url, imageView, options, null);
    }

    /**
     * Network downloads are denied or allowed on every call, following isCleanerSupported.
     */
    public static void displayWithListener(String url, ImageView imageView, DisplayOptions options, ImageLoadingListener listener) {
        initImageLoader();
        imageloader.ImageLoader instance = imageloader.ImageLoader.getInstance();
        boolean notLoad = !NetworkAccessUtils.isCleanerSupported(Application.getInstance());
        instance.denyNetworkDownloads(notLoad);
        instance.displayImage(url, imageView, options, listener);
    }

    public static final DisplayOptions ROUNDED_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new BitmapRounder(24))
            .build();

    public static final DisplayOptions DISPLAY_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static final DisplayOptions TRANSFORMED_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .postProcessor(TRANSFORM_NONE)
            .considerExifParams(true)
            .build();

    /**
     * Not final and not disk-cached; the default icon shows both while loading and on failure.
     */
    public static DisplayOptions ICON_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.icon_def)
            .showImageOnFail(R.drawable.icon_def)
            .build();

    private static synchronized void initImageLoader() {
        if (initialized) {
            return;
        }
        ImageLoaderConfig.ImageLoaderConfigBuilder config = new ImageLoaderConfig.ImageLoaderConfigBuilder(Application.getInstance());
        config.threadPoolSize(3);
        config.diskCacheFileNameGenerator(new FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueOrder.LIFO);
        // Memory class is in megabytes; a class of 256 gives 256 MiB, so the memory cache gets 32
        // MiB.
        int cacheSize = (((ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) * 1024 * 1024;
        config.memoryCacheSize(cacheSize / 8);


        imageloader.ImageLoader.getInstance().init(config.build());
        initialized = true;
    }
}
