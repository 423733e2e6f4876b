package com.xiaomi.junk;

public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int RF_DalvikCacheLeftovers = 2131886080;

        public static final int apk_title_alipay_plugin = 2131886121;

        public static final int app_name = 2131886122;

        public static final int junk_syscache_alert_desc = 2131886393;

        public static final int junk_tag_RF_DalvikCacheLeftovers = 2131886394;

        public static final int junk_tag_RF_DemoVideo_LG = 2131886395;

        public static final int junk_tag_RF_DemoVideo_MIUI = 2131886396;

        public static final int junk_tag_RF_DemoVideo_Samsung = 2131886397;

        public static final int junk_tag_RF_DemoVideo_Sony = 2131886398;

        public static final int junk_tag_RF_EmptyFolders = 2131886399;

        public static final int junk_tag_RF_ImageThumbnails = 2131886400;

        public static final int junk_tag_RF_LibsDirFiles = 2131886401;

        public static final int junk_tag_RF_LogFiles = 2131886402;

        public static final int junk_tag_RF_LostDirFiles = 2131886403;

        public static final int junk_tag_RF_MFCacheDirFiles = 2131886404;

        public static final int junk_tag_RF_TaobaoLogFiles = 2131886405;

        public static final int junk_tag_RF_TempFiles = 2131886406;

        public static final int junk_tag_RF_WechatDownload = 2131886407;

        public static final int junk_tag_big_file_from_name_album = 2131886408;

        public static final int junk_tag_big_file_from_name_baidu = 2131886409;

        public static final int junk_tag_big_file_from_name_baofeng = 2131886410;

        public static final int junk_tag_big_file_from_name_bluetoothfiles = 2131886411;

        public static final int junk_tag_big_file_from_name_camerafiles = 2131886412;

        public static final int junk_tag_big_file_from_name_downloads = 2131886413;

        public static final int junk_tag_big_file_from_name_fmt = 2131886414;

        public static final int junk_tag_big_file_from_name_musicfiles = 2131886415;

        public static final int junk_tag_big_file_from_name_sdcard = 2131886416;

        public static final int junk_tag_big_file_from_name_videofiles = 2131886417;

        public static final int junk_tag_big_file_mergedfile_desc_aura = 2131886418;

        public static final int junk_tag_big_file_mergedfile_desc_baidumap = 2131886419;

        public static final int junk_tag_big_file_mergedfile_desc_baofeng = 2131886420;

        public static final int junk_tag_big_file_mergedfile_desc_downloader = 2131886421;

        public static final int junk_tag_big_file_mergedfile_desc_duokan = 2131886422;

        public static final int junk_tag_big_file_mergedfile_desc_goapk = 2131886423;

        public static final int junk_tag_big_file_mergedfile_desc_googletransfer = 2131886424;

        public static final int junk_tag_big_file_mergedfile_desc_navitel = 2131886425;

        public static final int junk_tag_big_file_mergedfile_desc_sygic = 2131886426;

        public static final int junk_tag_big_file_mergedfile_desc_ucbrowser = 2131886427;

        public static final int junk_tag_big_file_mergedfile_desc_vk = 2131886428;

        public static final int junk_tag_big_file_mergedfile_desc_yandex = 2131886429;

        public static final int junk_tag_big_file_mergedfile_name_aura = 2131886430;

        public static final int junk_tag_big_file_mergedfile_name_downloader = 2131886431;

        public static final int junk_tag_big_file_mergedfile_name_duokan = 2131886432;

        public static final int junk_tag_big_file_mergedfile_name_goapk = 2131886433;

        public static final int junk_tag_big_file_mergedfile_name_googletransfer = 2131886434;

        public static final int junk_tag_big_file_mergedfile_name_navitel = 2131886435;

        public static final int junk_tag_big_file_mergedfile_name_sygic = 2131886436;

        public static final int junk_tag_big_file_mergedfile_name_ucbrowser = 2131886437;

        public static final int junk_tag_big_file_mergedfile_name_vk = 2131886438;

        public static final int junk_tag_big_file_mergedfile_name_yandex = 2131886439;

        public static final int junk_tag_big_file_type_apk = 2131886440;

        public static final int junk_tag_big_file_type_font = 2131886441;

        public static final int junk_tag_big_file_type_gamedata_obb = 2131886442;

        public static final int junk_tag_big_file_type_map_baidu = 2131886443;

        public static final int junk_tag_junk_android_data_2nd_card_left_overs = 2131886444;

        public static final int junk_tag_junk_big_name_android_data_google_file = 2131886445;

        public static final int junk_tag_junk_big_name_c_thumbnails = 2131886446;

        public static final int junk_tag_junk_big_name_d_100media = 2131886447;

        public static final int junk_tag_junk_big_name_d_thumbnails = 2131886448;

        public static final int junk_tag_junk_big_name_demovideo = 2131886449;

        public static final int junk_tag_junk_big_name_downloadmanager = 2131886450;

        public static final int junk_tag_junk_big_name_llogs = 2131886451;

        public static final int junk_tag_junk_big_name_mi_userbook = 2131886452;

        public static final int junk_tag_junk_big_name_miui_gallerydemovideo = 2131886453;

        public static final int junk_tag_junk_big_name_s_dic = 2131886454;

        public static final int junk_tag_junk_big_name_s_movie = 2131886455;

        public static final int junk_tag_junk_big_name_samsung_video = 2131886456;

        public static final int junk_tag_junk_big_name_smt = 2131886457;

        public static final int junk_tag_junk_big_name_sys_rom = 2131886458;

        public static final int junk_tag_junk_big_name_tencent_qqfile = 2131886459;

        public static final int junk_tag_junk_big_name_thumbnails = 2131886460;

        public static final int junk_tag_junk_big_name_whatsapp_media_video = 2131886461;

        public static final int junk_tag_system_fixed_cache_item_sd_pushLog_title = 2131886462;

        public static final int remain_item_name_n7p = 2131886660;

        public static final int remain_item_name_pamp = 2131886661;

        public static final int sys_cache_on_sdcard_item_name = 2131886714;

        public static final int vungle_ad_name = 2131886773;

    }

}
