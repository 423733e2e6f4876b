/*
 * Maps the running device to one of the integer codes below by testing the build model, then the
 * ROM incremental version, then the brand, and reports whether that code belongs to the Xiaomi
 * group. getDeviceCode reads the build values fresh on each call, and isXiaomiDevice builds on it.
 */
package com.xiaomi.privacy.browser;

import android.os.Build;
import android.os.SystemProperties;

public class DeviceModel {
	
	public static final int UNKNOWN_DEVICE = 0;
	public static final int XIAOMI_BRAND = 9;
	public static final int MI_ONE_PLUS = 10;
	public static final int MI_1S = 11;
	public static final int MI_2 = 12;
	public static final int MI_3 = 13;
	
	public static final int MI_ROM_JHACNA = 14;
	
	public static final int GALAXY_I9300 = 21;
	public static final int GALAXY_I9500 = 22;
	public static final int GALAXY_N7100 = 23;
	public static final int GALAXY_S7562 = 24;
	public static final int GALAXY_S7562I = 25;
	public static final int GALAXY_S7568 = 26;
	public static final int GALAXY_S7572 = 27;
	
	public static final int HTC_606W = 30;
	
	public final static int getDeviceCode()
	{
		String model = Build.MODEL;
		String miIncremental = SystemProperties.get("ro.build.version.incremental", "unkonw");	
		String brand = Build.BRAND;
		// The first matching branch wins. A Xiaomi-branded phone whose model starts with "MI 2"
		// gets MI_2 rather than XIAOMI_BRAND. Any model other than the four MI models tested
		// first, including the Galaxy and HTC ones, gets MI_ROM_JHACNA when its incremental
		// version starts with JHACNA or HBJ.
		int retval = UNKNOWN_DEVICE;
		if ("MI 1SC".equals(model))
		{
			retval = MI_1S;
		}else if ("MI-ONE Plus".equals(model)) {
			retval = MI_ONE_PLUS;
		}else if (model != null && model.startsWith("MI 2")) {
			retval = MI_2;
		}else if (model != null && model.startsWith("MI 3")) {
			retval = MI_3;
		}else if (miIncremental != null && (miIncremental.startsWith("JHACNA") || miIncremental.startsWith("HBJ"))) {
			retval = MI_ROM_JHACNA;
		}else if ("GT-I9300".equals(model)) {
			retval = GALAXY_I9300;
		}else if ("GT-I9500".equals(model)) {
			retval = GALAXY_I9500;
		}else if ("GT-N7100".equals(model)) {
			retval = GALAXY_N7100;
		}else if ("GT-S7562".equals(model)) {
			retval = GALAXY_S7562;
		}else if ("GT-S7572".equals(model)) {
			retval = GALAXY_S7572;
		}else if ("GT-S7568".equals(model)) {
			retval = GALAXY_S7568;
		}else if ("GT-S7562i".equals(model)) {
			retval = GALAXY_S7562I;
		}else if ("HTC 606w".equals(model)) {
			retval = HTC_606W;
		}else if (brand != null
                && brand.toLowerCase().equals("xiaomi")) {
			retval = XIAOMI_BRAND;
		}
		return retval;
	}
	public final static boolean isXiaomiDevice()
	{
		int devCode = getDeviceCode();
		// True for exactly the six codes 9 through 14; the Galaxy and HTC codes and UNKNOWN_DEVICE
		// fall through to false.
		switch (devCode)
		{
		case MI_1S:
		case MI_2:
		case MI_3:
		case MI_ONE_PLUS:
        case MI_ROM_JHACNA:
        case XIAOMI_BRAND:
			return true;			
		}
		
		return false;
	}
}
