/*
 * Converts a scanner's numeric scan-type codes into CategoryType values and passes them to three
 * abstract callbacks that subclasses implement. File results arrive through onFileScanned, found
 * items through onTargetScan, and the end of each type's scan through onTypeScanFinished. Codes
 * that a switch does not list are dropped. Cache results come from three codes (1, 4 and 1024), so
 * the three boolean fields record which of them have finished. The cache category is reported done
 * only after all three have finished.
 */
package app.resources;

import scan.ScanObserver;
import app.clean.model.ScanItem;

public abstract class CleanScanCallback extends ScanObserver {

    /**
     * Set when cache code 1 finishes; together with the next two fields it holds back the single
     * CACHE completion report.
     */
    private boolean firstTypeDone = false;
    private boolean fourthTypeDone = false;
    private boolean otherTypeDone = false;

    /**
     * Called once per category when its scan ends; for CACHE this waits until codes 1, 4 and 1024
     * have all finished.
     */
    public abstract void onCleanTypeDone(CategoryType type);

    public abstract void onTargetFound(CategoryType type, String title, ScanItem item);

    public abstract void onFileFound(CategoryType type, String title, long size, boolean canClean);

    @Override
    public void onScan(int type, String category) {

    }

    @Override
    public void onFileScanned(int type, String category, long size, int colorId, boolean isSelect) {
        // Codes 1, 4 and 1024 all map to CACHE, and both 2 and 64 map to RESIDUAL, so one category
        // can get entries from several codes; isSelect is passed on as the canClean flag.
        switch (type) {
            case 1:
                onFileFound(CategoryType.CACHE, category, size, isSelect);
                break;
            case 2:
                onFileFound(CategoryType.RESIDUAL, category, size, isSelect);
                break;
            case 4:
                onFileFound(CategoryType.CACHE, category, size, isSelect);
                break;
            case 8:
                onFileFound(CategoryType.AD, category, size, isSelect);
                break;
            case 16:
                onFileFound(CategoryType.APK, category, size, isSelect);
                break;
            case 32:
                onFileFound(CategoryType.MEMORY, category, size, isSelect);
                break;
            case 64:
                onFileFound(CategoryType.RESIDUAL, category, size, isSelect);
                break;
            case 1024:
                onFileFound(CategoryType.CACHE, category, size, isSelect);
                break;
        }
    }

    @Override
    public void onTypeScanStarted(int type) {

    }

    @Override
    public void onTypeScanFinished(int type) {
        switch (type) {
            case 2:
                onCleanTypeDone(CategoryType.RESIDUAL);
                break;
            case 8:
                onCleanTypeDone(CategoryType.AD);
                break;
            case 16:
                onCleanTypeDone(CategoryType.APK);
                break;
            case 32:
                onCleanTypeDone(CategoryType.MEMORY);
                break;
            case 1:
            case 4:
            case 1024:
                // the cache category is done only once all three cache scan types have finished
                if (type == 1) {
                    firstTypeDone = true;
                } else if (type == 4) {
                    fourthTypeDone = true;
                } else {
                    otherTypeDone = true;
                }
                // Example: if the codes finish in the order 4, 1024, 1, CACHE is reported only on
                // the call for 1, when the last flag is set.
                if (otherTypeDone && firstTypeDone && fourthTypeDone) {
                    onCleanTypeDone(CategoryType.CACHE);
                }
                break;
        }
    }

    @Override
    public void onTargetScan(int type, String category, ScanItem item) {
        // Code 64 has no case here, unlike onFileScanned, so targets reported with it are not
        // forwarded.
        switch (type) {
            case 1:
                onTargetFound(CategoryType.CACHE, category, item);
                break;
            case 2:
                onTargetFound(CategoryType.RESIDUAL, category, item);
                break;
            case 4:
                onTargetFound(CategoryType.CACHE, category, item);
                break;
            case 8:
                onTargetFound(CategoryType.AD, category, item);
                break;
            case 16:
                onTargetFound(CategoryType.APK, category, item);
                break;
            case 32:
                onTargetFound(CategoryType.MEMORY, category, item);
                break;
            case 1024:
                onTargetFound(CategoryType.CACHE, category, item);
                break;
        }
    }

}
