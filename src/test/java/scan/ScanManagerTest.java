/*
 * Asks for two scan types at the advanced range and checks the observer's reports in order. A
 * start comes first, then a type-finished report only for 16, with none for 32, then the final
 * finish.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {

    @Test
    public void aTypeThatNoScannerHandlesStillLetsTheScanFinish() throws Exception {
        // An external storage directory is added before the scan starts.
        ShadowEnvironment.addExternalDir("sdcard");
        List<String> reports = new ArrayList<>();
        CleanRequest request = new CleanRequest()
                .add(32, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED)
                .add(16, CleanRequest.ScanRange.SCAN_RANGE_ADVANCED);
        ScanManager.getInstance(RuntimeEnvironment.getApplication()).startScan(request, new ScanObserver() {
            @Override
            public void onScanStarted() {
                reports.add("started");
            }

            @Override
            public void onTypeScanFinished(int type) {
                reports.add("type " + type);
            }

            @Override
            public void onScanFinished() {
                reports.add("finished");
            }
        });
        // Up to 100 rounds of 10 ms, about one second. Each round idles the main looper so
        // callbacks posted there can run; the loop stops once "finished" is in the list.
        for (int i = 0; i < 100 && !reports.contains("finished"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact match means type 32 never reports, yet the scan still finishes.
        assertEquals(List.of("started", "type 16", "finished"), reports);
    }
}
