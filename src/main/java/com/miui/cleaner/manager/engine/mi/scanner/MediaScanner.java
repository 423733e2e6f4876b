/*
 * Base for MediaStore-driven scanners that limits results to paths under the storage volumes that
 * were mounted when the scanner was built.
 */
package com.miui.cleaner.manager.engine.mi.scanner;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.util.StorageVolumeUtils;

public abstract class MediaScanner extends AbsScanner {

    private List<String> mountVolumeList = new ArrayList<>();

    public MediaScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
        // The volume list is taken once here, so volumes mounted later are not matched.
        for(StorageVolumeUtils.VolumeInfo volumeInfo: StorageVolumeUtils.getMountedVolumes(context)){
            mountVolumeList.add(volumeInfo.getPath());
        }
    }

    protected boolean isInMountVolumePath(String path){
        // Null or empty paths never match; otherwise a plain string prefix test against each
        // volume path decides.
        if(!TextUtils.isEmpty(path)){
            for(String volume: mountVolumeList){
                if(path.startsWith(volume)){
                    return true;
                }
            }
        }

        return false;
    }
}
