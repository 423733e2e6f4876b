package com.valvitia.mecloudhelper;

import com.valvitia.junk.util.FileCleaner;
import com.valvitia.junk.util.JunkCloudConfig;
import com.valvitia.junk.util.JunkUtils;

public class UploadPolicy {
    private static final int DEFAULT_UPLOAD_RATE = 10000;

    public static String getCurrentLanguage() {
        return JunkUtils.getCurrentLanguage();
    }

    /**
     * A rate of DEFAULT_UPLOAD_RATE or more always uploads. Otherwise it uploads with chance
     * uploadRate / DEFAULT_UPLOAD_RATE.
     */
    public static boolean shouldUploadDetected() {
        int uploadRate = JunkCloudConfig.getIntValue("junk_clean_cloud_eng_setting", "detected_result_upload_rate", DEFAULT_UPLOAD_RATE);
        return uploadRate >= DEFAULT_UPLOAD_RATE || (int) (FileCleaner.nextRandom() * DEFAULT_UPLOAD_RATE) < uploadRate;
    }
}
