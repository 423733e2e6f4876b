/*
 * Turns scan events into MediaStoreWriter batches, one per package. onStart opens a writer that
 * shares the base writer's filter, rename and pair events add their paths to it, and onIgnored
 * flushes it and drops it. Events that arrive before onStart or after onIgnored find no writer and
 * are dropped.
 */
package com.valvitia.junk.util;

import com.valvitia.util.ScanEventSink;

class CleanCallbackAdapter implements ScanEventSink
{
  /**
   * Holds the writer for the package between onStart and onIgnored; it is null outside that span.
   */
  FileCleaner.MediaStoreWriter currentWriter;
  final boolean flushOnDone;
  final FileCleaner.MediaStoreWriter mediaWriter;

  CleanCallbackAdapter(FileCleaner.MediaStoreWriter media, boolean flush)
  {
    this.mediaWriter = media;
    this.currentWriter = null;
    this.flushOnDone = flush;
  }

  @Override
  public void onCheck(String pkg, boolean fileOnly, boolean isNew, int flags) {
   
  }

  @Override
  public void onRename(String name, String path)
  {
    if ((name == null) || (this.currentWriter == null))
      return;
    this.currentWriter.addFile(path);
  }

  @Override
  public void onStart(String pkg)
  {
    if (pkg == null)
      return;
    // Replaces whatever writer is open; only onIgnored flushes a writer.
    this.currentWriter = new FileCleaner.MediaStoreWriter(pkg, this.mediaWriter.filter, 4);
  }

  @Override
  public void onPairProcessed(String name, String path)
  {
    if ((name == null) || (this.currentWriter == null))
      return;
    this.currentWriter.addFile(path);
  }

  @Override
  public void onItemSized(String pkg, String child, long size)
  {
  }

  @Override
  public void onFileScanned(String path, long size, int kind, int subKind, int packaged)
  {
  }

  @Override
  public void onIgnored(String pkg)
  {
    if ((pkg == null) || (this.currentWriter == null))
      return;
    
    // The flush flag is fixed in the constructor, so every package handled by one adapter flushes
    // the same way.
    this.currentWriter.flush(this.flushOnDone);
    this.currentWriter = null;
  }

  @Override
  public void onError(int oparation)
  {
 
  }

  @Override
  public boolean shouldIgnore(String path, long size)
  {
    // With no filter, every path is reported as ignored; otherwise the filter's checkFile result
    // decides.
    if (this.mediaWriter.filter != null)
      return this.mediaWriter.filter.checkFile(path, size);
    return true;
  }
}
