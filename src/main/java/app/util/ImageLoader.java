/*
 * Wraps the Universal Image Loader singleton. The library is set up lazily on first use, and
 * network downloads are turned on or off for each call. Every display call runs initImageLoader,
 * which configures the library once under a class lock. Each call then sets the singleton's
 * deny-network flag from NetworkAccessUtils.isCleanerSupported before handing the request over.
 * The static option sets are ready-made profiles that callers pass in; they differ in corner
 * rounding, post-processing, disk caching and placeholders.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.miui.cleaner.Application;
import com.miui.cleaner.go.R;

public class ImageLoader {

    /**
     * Returns the source bitmap unchanged; set as TRANSFORMED_OPTIONS' post-processor.
     */
    public static final BitmapProcessor TRANSFORM_NONE = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap source) {
            return source;
        }
    };

    /**
     * Read and written only inside the synchronized initImageLoader, so init runs at most once
     * even with concurrent first calls.
     */
    private static boolean initialized;

    public static void display(String url, ImageView imageView, DisplayImageOptions options) {
        displayWithListener(url, imageView, options, null);
    }

    public static void displayWithListener(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        initImageLoader();
        com.nostra13.universalimageloader.core.ImageLoader instance = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        boolean notLoad = !NetworkAccessUtils.isCleanerSupported(Application.getInstance());
        // The flag is global to the singleton, so it also applies to loads still queued from
        // earlier calls; it is true when the cleaner is not supported.
        instance.denyNetworkDownloads(notLoad);
        instance.displayImage(url, imageView, options, listener);
    }

    public static final DisplayImageOptions ROUNDED_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(24))
            .build();

    public static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static final DisplayImageOptions TRANSFORMED_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .postProcessor(TRANSFORM_NONE)
            .considerExifParams(true)
            .build();

    /**
     * Not final, unlike the other profiles; it skips the disk cache and shows the default icon
     * both while loading and on failure.
     */
    public static DisplayImageOptions ICON_OPTIONS = new DisplayImageOptions.Builder()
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
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(Application.getInstance());
        config.threadPoolSize(3);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 MiB on-disk limit, with files named by MD5 of the image URI.
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO serves the most recent requests first, which favours the rows scrolled into view
        // last.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        int cacheSize = (((ActivityManager) Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) * 1024 * 1024;
        // One eighth of the per-app memory class: a class of 256 gives 268,435,456 bytes, and the
        // cache gets 33,554,432 bytes (32 MiB).
        config.memoryCacheSize(cacheSize / 8);
        config.imageDownloader(new IconDownloader(Application.getInstance()));


        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
        // Set only after init returns, so an exception during setup leaves it false and the next
        // call tries again.
        initialized = true;
    }
}
