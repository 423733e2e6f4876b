/*
 * Receives per-type scan progress, found items, and start and finish events from scan callbacks.
 */
package com.miui.cleaner.manager.engine.cm.callbacks;

import app.clean.model.ScanItem;

public interface XMTypeScanListener {
   boolean onScan(int type, String path);

   void onTargetScan(int type, String path, ScanItem item);

   void onTypeScanFinished(int type);

   void onTypeScanStarted(int type);
}
