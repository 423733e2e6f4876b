/*
 * Loads a named native library through a process-wide singleton, first with a
 * NativeLibraryHandle's loadBundled() and, when that returns false, with System.loadLibrary.
 * loadLibrary records a result name only for one specific library, and preload does the same
 * loading without returning anything; the handle is kept only when loadBundled() succeeded or, in
 * preload, when loading threw, so later calls can ask it isLoaded() before skipping a reload.
 */
package com.fenmevex.security.util;

import com.xiaomi.device.NativeLibraryHandle;

public class NativeLibLoader
{
  private static NativeLibLoader instance = new NativeLibLoader();
  private String                loadedName  = null;
  private NativeLibraryHandle   libraryHandle = null;
  private boolean               loaded      = false;
  private NativeLibraryHandle   pendingHandle = null;
  private volatile boolean               initialized = false;

  private NativeLibLoader() 
  {

  }

  public static NativeLibLoader getInstance()
  {
    return instance;
  }


  public String loadLibrary(final String name )
  {
    // Skips reloading when a previous call finished and either no handle was kept or the kept
    // handle still reports loaded.
    if(loaded && (libraryHandle == null || libraryHandle.isLoaded())  )
      return loadedName;
    
    boolean fromAsset = false;
    loaded =  false;
    libraryHandle =  new NativeLibraryHandle(name);
    
    if( !libraryHandle.loadBundled() )
    {
      // An UnsatisfiedLinkError here propagates to the caller with loaded still false, so the next
      // call retries.
      System.loadLibrary(name);
      
      if(  "ixiaomifileu".equals( name ))
        loadedName = name;
      
    }
    else
    {
      fromAsset = true;
    }
    
    // For that library a bundled load yields the handle's path instead of the name.
    if( fromAsset && "ixiaomifileu".equals( name ))
         loadedName = libraryHandle.getLibraryPath(); 
    
    loaded =  true;
    
    libraryHandle.release();
    if( !fromAsset )
       libraryHandle = null;
    
    return loadedName;

  }
  
  public void preload( final String name)
  {
    if( initialized && (pendingHandle == null || pendingHandle.isLoaded())  )
        return;
    
    initialized = false;           
    boolean fromAsset = false;
    pendingHandle = new NativeLibraryHandle(name);
  
    try 
    {
      if( !pendingHandle.loadBundled() )
      {
        System.loadLibrary( name );
      }
      else
      {
        fromAsset = true;
      }
      
      initialized = true;
    } 
    catch( UnsatisfiedLinkError ex ) 
    {
        ex.printStackTrace();
        // the handle is kept after a failed load
        fromAsset = true;
    }
    
    pendingHandle.release();
    if( !fromAsset )
      pendingHandle = null;

  }
}
