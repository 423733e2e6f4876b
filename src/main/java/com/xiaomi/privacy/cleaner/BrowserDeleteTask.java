/*
 * Deletes one checked browser item on the fresh thread clean starts for it, preparing a Looper for
 * that thread before calling BrowserDataRemover.
 */
package com.xiaomi.privacy.cleaner;

import android.os.Looper;

import com.xiaomi.privacy.scanitem.BrowserItem;

class BrowserDeleteTask implements java.lang.Runnable
{
  final BrowserItem item;
  final BrowserCleaner cleaner;

  BrowserDeleteTask(BrowserCleaner c, BrowserItem i)
  {
    cleaner = c;
    item = i;
  }

  @Override
  public void run()
  {
    Looper.prepare();
    cleaner.browserItemDeleter.cleanBrowserItem(cleaner.context, item);
  }
}
