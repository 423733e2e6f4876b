/*
 * Runs one synchronous scan of type 64. It reports that the type started, asks StorageScanner for
 * a list of paths, and, if any come back and the scan was not cancelled, reports them all in one
 * checked ScanItem under "pkg_empty_folder". The finished report sits in a finally block, so it is
 * sent even when StorageScanner throws.
 */
package scan;

import android.content.Context;

import com.miui.cleaner.go.R;
import com.miui.cleaner.manager.engine.mi.scanner.AbsScanner;

import java.util.List;

import app.clean.StorageScanner;
import app.clean.model.ScanItem;

/**
 * The empty-folder scan (type 64): the folders of external storage that hold nothing but empty
 * folders, reported together as one item.
 */
public class CacheScanner extends AbsScanner {

    public CacheScanner(Context context, ScanListener scanListener) {
        super(context, scanListener);
    }

    @Override
    public void startScan() {
        // Without a listener there is nothing to report to, so no scan runs and no start or finish
        // is reported.
        if (mScanListener == null) {
            return;
        }
        mScanListener.onTypeScanStarted(64);
        try {
            List<String> paths = new StorageScanner(getContext()).scan(getContext());
            // mIsCanceled is checked only once, after StorageScanner has finished its whole run.
            if (!paths.isEmpty() && !mIsCanceled) {
                ScanItem item = new ScanItem();
                item.setType(64);
                item.setName(getContext().getString(R.string.cache_title_empty_folder2));
                item.setPackageName("pkg_empty_folder");
                for (String path : paths) {
                    item.addFile(path);
                }
                // The size is the number of folders, not bytes: three paths give a size of 3.
                item.setSize(paths.size());
                item.setChecked(true);
                mScanListener.onTargetScan(64, "pkg_empty_folder", item);
            }
        } finally {
            mScanListener.onTypeScanFinished(64);
        }
    }
}
