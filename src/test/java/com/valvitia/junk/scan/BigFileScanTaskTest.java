/*
 * Runs BigFileScanTask directly with a TaskCtrlImpl and a callback that records every message
 * code. The first test expects a code-4 message carrying the total of two files in arg2, only the
 * 12 MiB file among the code-16 results, a code-1 message somewhere, code 2 last and a finished
 * status. The second test asks the control to stop on the first code-1 message and expects that
 * message only once, code 2 still last and a stopped status. The plain Application config keeps
 * the app's own application class out of these runs.
 */
package com.valvitia.junk.scan;

import android.app.Application;
import android.os.Environment;

import com.valvitia.junk.bean.SDcardRubbishResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The big-file scan on its own: folders made on the external storage, one big and one small file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BigFileScanTaskTest {

    /**
     * Sizes the file with setLength instead of writing its bytes, so a 12 MiB file is quick to
     * make. Parent folders are created first, and an existing file is cut or grown to the given
     * size.
     */
    static void makeFile(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
    }

    @Test
    public void reportsBigFilesOnly() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File big = new File(root, "Movies/trip/big.mp4");
        File small = new File(root, "Download/small.txt");
        makeFile(big, 12L * 1024 * 1024);
        makeFile(small, 2048);

        final List<Integer> codes = new ArrayList<>();
        final List<String> found = new ArrayList<>();
        final int[] total = {-1};
        BigFileScanTask task = new BigFileScanTask();
        task.bindCallbackObj(new IScanTaskCallback() {
            @Override
            public void callbackMessage(int code, int arg1, int arg2, Object obj) {
                codes.add(code);
                // For code 4, arg2 holds the total the scan counted; it stays -1 if that message
                // never comes.
                if (code == 4) {
                    total[0] = arg2;
                } else if (code == 16) {
                    // For code 16, obj is cast to SDcardRubbishResult; any other type there would
                    // throw ClassCastException.
                    found.add(((SDcardRubbishResult) obj).getStrDirPath());
                }
            }
        });
        TaskCtrlImpl ctrl = new TaskCtrlImpl();
        task.scan(ctrl);

        assertEquals(2, total[0]);
        assertEquals(1, found.size());
        assertEquals(big.getPath(), found.get(0));
        // Boxing 2 selects assertEquals(Object, Object); a bare int next to an Integer would be
        // ambiguous with the long overload.
        assertEquals(Integer.valueOf(2), codes.get(codes.size() - 1));
        assertEquals(ScanController.STATUS_FINISHED, ctrl.getStatus());
        assertTrue(codes.contains(1));
    }

    @Test
    public void stopsWhenAskedAndStillFinishes() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Two files of 11 MiB each, so the scan has more than one candidate when the stop arrives.
        makeFile(new File(root, "Music/a.bin"), 11L * 1024 * 1024);
        makeFile(new File(root, "Pictures/b.bin"), 11L * 1024 * 1024);

        final TaskCtrlImpl ctrl = new TaskCtrlImpl();
        final List<Integer> codes = new ArrayList<>();
        BigFileScanTask task = new BigFileScanTask();
        task.bindCallbackObj(new IScanTaskCallback() {
            @Override
            public void callbackMessage(int code, int arg1, int arg2, Object obj) {
                codes.add(code);
                if (code == 1) {
                    // The stop is requested from inside the callback, so the task sees it while
                    // its scan is still running.
                    ctrl.notifyStop();
                }
            }
        });
        task.scan(ctrl);

        // Collections.frequency counts code 1 in the list; exactly one means no further such
        // message followed the stop.
        assertEquals(1, java.util.Collections.frequency(codes, 1));
        assertEquals(Integer.valueOf(2), codes.get(codes.size() - 1));
        assertEquals(ScanController.STATUS_STOPPED, ctrl.getStatus());
    }
}
