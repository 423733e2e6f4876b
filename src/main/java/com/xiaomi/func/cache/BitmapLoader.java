package com.xiaomi.func.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Loads icons for the scan items, kept in a BitmapCache: an image file when the key is the path
 * of one, else the icon of the app the key names (the app-data items keep their package there).
 */
public class BitmapLoader {
    private static BitmapLoader instance;
    private final Context context;
    private final BitmapCache cache = new BitmapCache(4 * 1024 * 1024);

    private BitmapLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader(context);
        }
        return instance;
    }

    /** The icon, or null when the key names neither an image file nor an installed app. */
    public Bitmap loadBitmap(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Bitmap bitmap = cache.getBitmap(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (new File(key).isFile()) {
            bitmap = BitmapFactory.decodeFile(key);
        } else {
            try {
                bitmap = toBitmap(context.getPackageManager().getApplicationIcon(key));
            } catch (PackageManager.NameNotFoundException e) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            cache.putBitmap(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
