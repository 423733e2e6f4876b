/*
 * Opens the system file browser at the folder holding a scan result, showing a toast instead when
 * the attempt throws. When the item's path is a regular file, its parent directory is opened.
 * Opening goes through ServiceBinder.openDirectory.
 */
package app.util;

import android.app.Activity;
import android.widget.Toast;

import com.miui.cleaner.go.R;

import app.clean.model.ScanItem;

import java.io.File;
import java.io.FileNotFoundException;

public class FileOpener {
     public static void open(Activity activity, ScanItem scanItem) {
        // A null activity returns with no toast, because a toast needs a context.
        if (activity == null) {
            return;
        }

        try {
            // Never taken; keeps the FileNotFoundException handler below.
            if (false) {
                throw (FileNotFoundException) null;
            }
            File file = new File(scanItem.getPath());
            // A file is swapped for its folder; a directory or a path that does not exist is
            // passed through unchanged.
            if (file.isFile()) {
                file = file.getParentFile();
            }

            ServiceBinder.openDirectory(activity, file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, R.string.file_not_found, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e2) {
            Toast.makeText(activity, R.string.open_file_error, Toast.LENGTH_SHORT).show();
            e2.printStackTrace();
        }
    }
}
