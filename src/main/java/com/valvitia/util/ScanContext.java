/*
 * Interface a scan reports to, offering file, directory, skipped and error lists, counts and
 * flags, along with progress, file, move and completion callbacks. MODE_ONE_ALT and MODE_TWO_ALT
 * hold the same values as MODE_ONE and MODE_TWO.
 */
package com.valvitia.util;

import java.util.List;

public interface ScanContext {

    int MODE_ONE = 1;

    int MODE_TWO = 2;

    int MODE_ONE_ALT = 1;
    int MODE_TWO_ALT = 2;

    List<String> getFileList();

    int getCount();

    void onProgress(int current, int total, int phase, int mode, int flags);

    void onFile(String path, long size);

    void onMove(String path,String name, long size);

    void onDone(String path, boolean isChecking, boolean isFile, int checkType);

    int getTotal();

    int getFlags();

    boolean checkFile(String path, long size);

    List<String> getDirList();

    List<String> getSkippedList();

    List<String> getErrorList();
}
