/*
 * Lists candidate cache folders by crossing every mounted storage volume with every installed
 * package, without checking which of the folders exist.
 */
package com.xiaomi.junk.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.util.StorageVolumeUtils;

import com.valvitia.junk.intro.ISDCardCachePathDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache folders the installed apps keep on the cards: <root>/Android/data/<package>/cache
 * for each mounted volume and installed package.
 */
class SdCardCachePathDAOImpl implements ISDCardCachePathDAO {
    private final Context context;

    SdCardCachePathDAOImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<String> queryAllAvailableRecordData() {
        List<String> paths = new ArrayList<>();
        // Without a context no package or volume can be read, so the result is an empty list
        // rather than null.
        if (context == null) {
            return paths;
        }
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (StorageVolumeUtils.VolumeInfo volume : StorageVolumeUtils.getMountedVolumes(context)) {
            for (ApplicationInfo app : apps) {
                // One path per volume and package pair: 2 volumes and 100 packages give 200
                // entries, grouped by volume.
                paths.add(volume.getPath() + "/Android/data/" + app.packageName + "/cache");
            }
        }
        return paths;
    }
}
