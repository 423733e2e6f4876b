/*
 * Serves two custom URI kinds to the image loader. For an installed package it asks PackageManager
 * for the app icon; for an APK path it parses the archive and loads its icon. Either icon is drawn
 * onto a bitmap and handed over as PNG bytes in memory. Any other URI falls back to the base
 * downloader.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import imagesource.ImageSource.ImageKind;

/**
 * Gives the image loader the icons of installed apps (pkg_icon://package) and of APK files
 * (apk_icon://path); other URIs go the usual way.
 */
public class IconDownloader extends BaseImageDownloader {
    private final Context context;

    public IconDownloader(Context context) {
        super(context);
        // The application context is kept so the downloader doesn't hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            if (ImageKind.PKG_ICON.belongsTo(imageUri)) {
                icon = pm.getApplicationIcon(ImageKind.PKG_ICON.keyOf(imageUri));
            } else if (ImageKind.APK_ICON.belongsTo(imageUri)) {
                String path = ImageKind.APK_ICON.keyOf(imageUri);
                PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                if (info != null && info.applicationInfo != null) {
                    ApplicationInfo app = info.applicationInfo;
                    // Without pointing the source dirs at the archive, loadIcon has no resources
                    // to read the icon from.
                    app.sourceDir = path;
                    app.publicSourceDir = path;
                    icon = app.loadIcon(pm);
                }
            } else {
                return super.getStreamFromOtherSource(imageUri, extra);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The method may only throw IOException, so a missing package is wrapped in one.
            throw new IOException(e);
        }
        if (icon == null) {
            throw new IOException("no icon for " + imageUri);
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so such icons are drawn at 1 by 1.
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
