/*
 * Checks build fields and system properties to decide whether the device runs the targeted vendor
 * ROM, whether its UI version is V5 on a build at or past a baseline, and whether this app's
 * ApplicationInfo flags lack one bit. isMiuiUserApp chains them in order: isMiui, then isMiuiV5,
 * which calls isVersionNewer, then the flag test; any failing step returns false.
 */
package com.fenmevex.security.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.fenmevex.security.XiaomiSecurityApplication;

public class MiuiUtil
{
    /**
     * A single bit, 1 << 27, tested against ApplicationInfo.flags.
     */
    private static final int      MIUI_FLAG = 134217728;
    private static final String   VERSION_PREFIX_1;
    private static final String   BASELINE_VERSION = "3.3.29";
    private static final String   VERSION_PREFIX_2 = "JHACNAH";
    private static final String   VERSION_PREFIX_3 = "HBJ";
    
    static
    {
        VERSION_PREFIX_1 = "JXCCNAI";
    }
 
    /**
     * Any one of five build fields matching returns true; only DISPLAY is upper-cased, so MODEL,
     * DEVICE and PRODUCT need exact-case substrings and MANUFACTURER must equal its string
     * ignoring case.
     */
    public static boolean isMiui()
    {
        String tmp = Build.DISPLAY;
        if (tmp != null && tmp.toUpperCase().contains("MIUI"))
            return true; 
        
        tmp = Build.MODEL;
        if (tmp != null && tmp.contains("MI-ONE"))
            return true; 
        
        tmp = Build.DEVICE;
        if (tmp != null && tmp.contains("mione"))
            return true; 
        
        tmp = Build.MANUFACTURER;
        if (tmp != null && tmp.equalsIgnoreCase("Xiaomi"))
            return true; 
        
        tmp = Build.PRODUCT;
        if (tmp != null && tmp.contains("mione"))
            return true; 
        
        // Not a Xiaomi MOBILE.
        return false;
    }
    
    public static boolean isMiuiV5()
    {
        String miuiVersionName = "unkonw"; 
        // A missing property yields the default, which fails the V5 test; V5 matches in any letter
        // case.
        miuiVersionName = SystemProperties.get( "ro.miui.ui.version.name", "unkonw" ); 
        
        if (!miuiVersionName.equalsIgnoreCase("V5")) 
            return false;
        else    
            return isVersionNewer();
    }
    
    public static boolean isMiuiUserApp()
    {
        if( !isMiui() )
        {
            return false;
        }
        
        if (!isMiuiV5()) 
        {
            return false;
        } 
        else 
        {
            // Needs the application instance to exist already; its context gives this app's own
            // package.
            Context context = XiaomiSecurityApplication.getInstance().getApplicationContext();
            String pkgName = context.getPackageName();
            
            try 
            {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo =
                    pm.getPackageInfo(pkgName, 0).applicationInfo;
                
                // Bit clear means true, bit set means false.
                if ((applicationInfo.flags & MIUI_FLAG) == 0) 
                {
                    return true;
                } 
                else 
                {
                    return false;
                }
            }
            catch (PackageManager.NameNotFoundException e) 
            {
                return false;
            }
        }
    }
    
    public static boolean isVersionNewer()
    {
        try 
        {
            String versionName = "unkonw";
            versionName = SystemProperties.get("ro.build.version.incremental", "unkonw");
            if (TextUtils.isEmpty(versionName)) 
            {
                return false;
            } 
            else 
            {
                // After the JLB prefix the rest is parsed as a float: JLB22.3 gives 22.3 and
                // passes, JLB21.9 fails; a non-numeric rest throws and ends as false below.
                if( versionName.startsWith( "JLB" ))
                {
                    float version = Float.valueOf( versionName.substring( 3,versionName.length() ) );
                    if( version >= 22.0f )
                        return true;
                    else
                        return false;
                }
                
                if( versionName.equals( BASELINE_VERSION ))
                    return true;
                
                if( versionName.startsWith( VERSION_PREFIX_2 ))
                    return true;
                
                if( versionName.startsWith( VERSION_PREFIX_3 ))
                    return true;
                
                if( versionName.startsWith( VERSION_PREFIX_1 ))
                    return true;
                
                // Numeric field comparison: more fields than the baseline's three wins and fewer
                // loses; 3.4.1 beats 3.3.29 at the second field, while 3.3.9 loses at the third
                // since 9 < 29.
                String[] arr = versionName.split("\\.");
                String[] baseline = BASELINE_VERSION.split("\\.");
                if( arr.length > baseline.length )
                    return true;
                
                if( baseline.length > arr.length )
                    return false;
                
                for( int index = 0; index < arr.length; index++ )
                {
                    int iV = Integer.valueOf( arr[index] );
                    int iB = Integer.valueOf( baseline[index] );
                    if( iV >iB )
                        return true;
                    
                    if( iV < iB )
                        return false;
                }
                
                // Reached only when all fields are numerically equal but the text differs from the
                // baseline, e.g. 3.03.29.
                return false;
            }
        } 
        catch (Exception e)
        {
        }
        
        // Any exception, such as Integer.valueOf on a non-numeric field, ends here as false.
        return false;
    }
    
}
