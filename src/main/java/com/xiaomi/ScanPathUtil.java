/*
 * Runs a CacheScanTask over one path and returns the paths it found as an array, or null.
 */
package com.xiaomi;

import android.content.Context;

import com.xiaomi.cache2.CacheScanTask;

import java.util.ArrayList;

public class ScanPathUtil {

    /**
     * 收集路径下找到的可清理目录，没有找到时返回 null。
     */
    public static String[] collectPaths(String path, Context context, boolean isSDCard){

        // Null, empty or whitespace-only input returns null before any scan task is created.
        if(path == null || path.trim().length() == 0){
            return null;
        }


        CacheScanTask collector = new CacheScanTask(path, context);
        collector.setIncludeAll(isSDCard);
        collector.scanAll();
        ArrayList<String> list = collector.foundPaths;

        if(list != null && list.size() > 0){
            return list.toArray(new String[list.size()]);

        }

        // A null or empty result list also gives null, so callers never get an empty array.
        return null;
    }

}
