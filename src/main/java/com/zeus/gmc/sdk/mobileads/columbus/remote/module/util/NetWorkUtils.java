/*
 * Loads images through the shared OkHttp client and chooses the directory for that client's disk
 * cache. getBitmap requests a response no older than two hours and decodes its body into a Bitmap.
 * getOkHttpCacheDir returns a subfolder of the app cache directory, creating it when missing.
 * OkHttpClientHolder pairs that folder with the size limit below.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.content.Context;
import com.miui.zeus.logger.MLog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetWorkUtils {
    public static final int MAX_CACHE_AGE = 7200;// 2小时
    /**
     * 50 MiB, that is 52,428,800 bytes.
     */
    public static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;

    private static final String TAG = "NetWorkUtils";
    private static final String CACHE_FILE_NAME = "cache_ok_http_gmc";

    public static Bitmap getBitmap(String imgUrl) {
        Bitmap bitmap = null;
        try {
            OkHttpClient client = OkHttpClientHolder.getOkHttpClient();
            int MAX_AGE_LONG = 7200;
            // A max-age of 7200 seconds lets a cached copy up to two hours old answer the request
            // without going to the network.
            CacheControl cacheControl = new CacheControl.Builder().maxAge(MAX_AGE_LONG, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(imgUrl)
                    .get()
                    .cacheControl(cacheControl)
                    .build();
            // try-with-resources closes the response once decoding finishes; bitmap stays null
            // when the body cannot be decoded or an IOException occurs.
            try (Response response = client.newCall(request).execute()) {
                if (response.body() != null) {
                    InputStream inputstream = response.body().byteStream();
                    bitmap = BitmapFactory.decodeStream(inputstream);
                }
            }
        } catch (IOException e) {
            MLog.e(TAG, "getBitmap had Exception, ", e);
        }

        return bitmap;
    }

    private static String getCacheDir(Context context, final String path) {
        // Returns an empty string for a null context or for any failure while resolving or
        // creating the folder, which callers treat as no cache.
        if (context == null) {
            return "";
        }
        String cachePath = "";
        try {
            File file = new File(context.getCacheDir().getAbsolutePath(), path);
            if (!file.exists()) {
                file.mkdirs();
            }
            cachePath = file.getAbsolutePath();
        } catch (Exception e) {
            MLog.e("", "get root dir exception: ", e);
        }
        return cachePath;
    }

    public static String getOkHttpCacheDir(Context context) {
        return getCacheDir(context, CACHE_FILE_NAME);
    }
}
