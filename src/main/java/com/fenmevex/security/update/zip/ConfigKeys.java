/*
 * Keys into the server config map; DatabaseUpdateTask reads the server database version under
 * KEY_UP_DATABASE.
 */
package com.fenmevex.security.update.zip;

public class ConfigKeys {
	
	public static final String KEY_UP_DATABASE = "upDatabase";
	
	public static final String KEY_UP_APK = "upApk";
	
	public static final String KEY_CLOUD_CFG = "cloudCfg";
	
	public static final String KEY_PUSH_ITEM_ID = "net_control_push_item_id";
	
	public static final String KEY_AD_RESOURCE = "adresource";
	
	public static final String KEY_SDK_SWITCH = "sdkswitch";
}
