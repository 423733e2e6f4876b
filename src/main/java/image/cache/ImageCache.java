package image.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import image.ImageOptions;

/**
 * Disk cache keyed by image URI. Writes report failure by returning false or throwing IOException;
 * get returns null on a miss.
 */
public interface ImageCache {

    /**
     * 将图片缓存进磁盘
     *
     * @param imageUri 图片的URI，当缓存成功时可以通过此URI访问
     * @param bitmap 缓存到本地的图片
     * @return true 代表缓存成功，false代表缓存失败
     */
    boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;

    /**
     * 将图片输入流缓存进磁盘，ImageCache会根据{@link ImageOptions.CacheType}决定缓存在子文件夹中，并且通过此URI访问到
     *
     * @param imageUri 图片的URI
     * @param imageStream 第一次图片请求获得的输入流
     * @param type 图片存储的另一层可区分目录，方便不同的图片缓存在不同的目录之中
     *
     * @return true 代表缓存成功，false代表缓存失败
     */
    boolean putStream(String imageUri, InputStream imageStream, ImageOptions.CacheType type) throws IOException;

    /**
     * Check if an image exists within the cache.
     *
     * @param uri 图片的URI
     * @return 如果图片存在，返回图片对应的{@link File}；如果图片不存在则返回null
     */
    File get(String uri);
}
