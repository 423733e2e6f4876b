/*
 * Handles one sizing result for an AppDataItem: unless the result is null or the scan aborted, it
 * records and reports items that have data, then updates the cleaner's counters under its lock and
 * rechecks completion.
 */
package com.xiaomi.privacy.cleaner;

import com.xiaomi.privacy.browser.AppDataSizer;
import com.xiaomi.privacy.scanitem.AppDataItem;

import java.util.ArrayList;

class AppDataResultListener implements AppDataSizer.ScanCallback
{
  final ArrayList list;
  final AppDataCleaner cleaner;

  AppDataResultListener(AppDataCleaner c, ArrayList l)
  {
    cleaner = c;
    list = l;
  }
  @Override
  public void onScanResult(AppDataSizer.ScanResult result, AppDataItem item)
  {
    if(result == null || cleaner.aborted)
      return;
    if(result.hasData())
    {
      list.add(item.getIconPath());
      item.setTimestamp(result.getSize());
      if(cleaner.listener != null)
        cleaner.listener.onPrivacyItemFound(cleaner.getCleanerType(), item);
    }
    // The counters change under the cleaner's lock.
    synchronized(cleaner)
    {
      // One answered request closes an open sizing request and resolves one pending slot.
      cleaner.activeCount--;
      cleaner.pendingCount--;
      cleaner.cleanedCount++;
      cleaner.checkFinished();
    }
  }
}
