/*
 * Static helpers read connection state from ConnectivityManager and WifiManager, and
 * downloadString fetches a URL's body as text. isMobileOnly combines isNetworkConnected and
 * isWifiConnected, and getWifiSsid, the one instance method, returns null unless isWifiConnected
 * holds; the state checks return false when a service or NetworkInfo is missing.
 */
package com.fenmevex.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil
{
  /**
   * Reads the whole response into memory in 1024-byte chunks, decodes it with the platform default
   * charset and trims surrounding whitespace; only a 10-second connect timeout is set, and an
   * error status makes getInputStream throw IOException.
   */
  public static String downloadString( String u ) throws IOException
  {
    URL url = new URL( u );
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setConnectTimeout(10000);

    urlConnection.connect();
    InputStream source = urlConnection.getInputStream();
    
    BufferedInputStream  bis = new BufferedInputStream  (source);
    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
    
    int         cur_len = 0;
    byte [] raw   = new byte [1024];
    
    for( ;;)
    {
      cur_len = bis.read(raw,0,1024);
      if( cur_len == -1 )
        break;
      
      // Writes only the cur_len bytes actually read, not the whole buffer.
      baos.write(raw,0,cur_len );   
    }
    
    byte [] all_bytes = baos.toByteArray();  
    String result =  new String(all_bytes);
    return result.trim();
  }
  
  /**
   * detecting whether Roaming is on
   */
  public static boolean isRoaming( Context context )
  {
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if ( manager == null )
      return false;
    
    boolean isRoaming;
    
    // With no active network the result is false.
    NetworkInfo  networkInfo = manager.getActiveNetworkInfo();
    if( networkInfo != null ) 
    {
       isRoaming = networkInfo.isRoaming();
    }
    else
    {
       isRoaming = false;
    }
    
    return isRoaming;
  }

  // Checks if WIFI is on and connected or not
  public static boolean isWifiConnected( Context context )
  {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if ( manager == null )
      return false;

    NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (wifiNetworkInfo == null)
      return false;

    NetworkInfo.State wifiState = wifiNetworkInfo.getState();
    // CONNECTING counts as connected, so true can come before the link is usable.
    if( wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING )
      return true;
    else
      return false;
  }

  
  // Checks if the network has been connected
  public static boolean isNetworkConnected( Context context )
  {
    
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if ( manager == null )
      return false;

    try
    {
      // Mobile is checked first; each lookup sits in its own try, so an exception for one network
      // type still lets the other be checked, and an exception counts as not connected.
      NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      if (mobileNetworkInfo != null)
      {
        NetworkInfo.State mobileState = mobileNetworkInfo.getState();
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
          return true;
      }
    } 
    catch (Exception exp)
    {
    }
    
    try
    {
      NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (wifiNetworkInfo != null)
      {
        NetworkInfo.State wifiState = wifiNetworkInfo.getState();
        if( wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING )
          return true;
      }
    } 
    catch (Exception e)
    {
    }

    return false;
  }

  public String getWifiSsid( Context context )
  {
    if(!isWifiConnected(context))
      return null;
    
    // Reached only after the connected check; the SSID string is returned as the platform gives
    // it.
    WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifiManager.getConnectionInfo();
    String wifiSsid= info.getSSID();
    
    return wifiSsid;
  }

  public static boolean isMobileOnly(Context context)
  {
      // True when some network is up but Wi-Fi is not, e.g. mobile CONNECTED and Wi-Fi
      // DISCONNECTED; with no network at all it is false.
      if( isNetworkConnected(context) )
          return !isWifiConnected(context);
      else
          return false;
  }

}
