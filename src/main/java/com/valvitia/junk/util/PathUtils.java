/*
 * String and File helpers that normalize trailing path separators and look up existing files;
 * empty input maps to fixed results instead of throwing.
 */
package com.valvitia.junk.util;

import android.text.TextUtils;

import java.io.File;

public class PathUtils
{
  public static File existingFile(String pathname)
  {
    // Null and empty names both give null, and so does a path that does not exist.
    if (TextUtils.isEmpty(pathname))
      return null;
    File file = new File(pathname);
    if (!file.exists())
      return null;
    return file;
  }

  public static String withTrailingSeparator(String path)
  {
    if (StringUtil.isEmpty(path))
    {
      // Empty input becomes the bare separator, for example "/" on Android.
      return File.separator;
    }
    if (path.charAt(path.length() - 1) != File.separatorChar) {
    	return path + File.separatorChar;
    }
    return path;
  }

  public static String withZeroSuffix(String path)
  {
    if (StringUtil.isEmpty(path)){
    	
      return "0";
      
    }
    
    if (path.charAt(path.length() - 1) != File.separatorChar) {
    	return path + "0";
    }
    
   
    // Both "a/b" and "a/b/" give "a/b0": a trailing separator is replaced, not kept.
    return path.substring(0, path.length() - 1) + "0";

  }
  
  public static String withoutTrailingSeparator(String path)
  {
    // A one-character path such as "/" is left alone, and only one separator is removed, so "a//"
    // becomes "a/".
    if ((StringUtil.isEmpty(path)) || (path.length() == 1) || (path.charAt(path.length() - 1) != File.separatorChar))
      return path;
    return path.substring(0, path.length() - 1);
  }
}
