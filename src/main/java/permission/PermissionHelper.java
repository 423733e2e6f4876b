/*
 * Checks and requests runtime permissions for an Activity and reports the outcome through a
 * PermissionCallback. requestPermissions stores the callback and either answers true at once or
 * asks the system with request code 100. The Activity must forward its result to
 * onRequestPermissionsResult, which answers that same stored callback. showGuideDialog shows one
 * dialog, not closed by outside touches, whose buttons open a system settings screen or finish the
 * Activity.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.miui.cleaner.go.R;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import app.util.ActivityUtils;

public class PermissionHelper {

    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionCallback callback;
    private AlertDialog dialog;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * The field is cleared only when the dialog was showing; a hidden dialog stays referenced.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * From API 30 (R) this opens the all-files access screen for this package, otherwise the app
     * details screen. A failure to start the activity is printed and ignored.
     */
    private void openAppSettings(Context context) {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
        } else {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        }

        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSettingsClick(Activity activity, View view) {
        dismissDialog();
        openAppSettings(activity);
    }

    private void onCancelClick(Activity activity, View view) {
        dismissDialog();
        activity.finish();
    }

    /**
     * The callback is kept in a field and replaced on each call, so only the latest request's
     * callback gets the answer.
     */
    public void requestPermissions(Activity activity, String[] permissions, @NonNull PermissionCallback callback) {
        this.callback = callback;
        if (!hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 100);
        } else {
            callback.onResult(true);
        }
    }

    /**
     * A permission counts as granted only when both ContextCompat and PermissionChecker report it
     * granted; an empty array returns true.
     */
    public boolean hasPermissions(Activity activity, String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if ((ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED)
                    || PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted.size() == 0;
    }

    /**
     * On API 30 and later, all-files access alone is enough; otherwise both storage permissions
     * must pass hasPermissions.
     */
    public boolean hasStoragePermission(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (android.os.Environment.isExternalStorageManager()) {
                return true;
            }
        }

        return hasPermissions(activity, STORAGE_PERMISSIONS);
    }

    /**
     * Needs an earlier requestPermissions call, because it answers the stored callback. An empty
     * result array, as when the request is interrupted, counts as denied. A single denied entry
     * among any number of grants also makes the answer false.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (100 != requestCode) {
            return;
        }
        boolean isDenied = grantResults.length == 0;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                isDenied = true;
                break;
            }
        }
        callback.onResult(!isDenied);
    }

    public void showGuideDialog(Activity activity) {
        // Stops a second call from stacking another dialog over a visible one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }

        // Any exception while building or showing the dialog ends the call quietly.
        try {
            dialog = new AlertDialog.Builder(activity).create();
            dialog.setCanceledOnTouchOutside(false);
            View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_guide_layout, null);
            contentView.findViewById(R.id.btn1).setOnClickListener(v -> onSettingsClick(activity, v));
            contentView.findViewById(R.id.btn2).setOnClickListener(v -> onCancelClick(activity, v));
            dialog.setView(contentView);
            dialog.show();
        } catch (Exception e) {
            return;
        }

    }
}
