/*
 * Starts services and activities through the platform, in part by calling hidden framework methods
 * through ReflectUtils. Binding as a user builds a UserHandle for the current user by reflection
 * and calls Context.bindServiceAsUser. Directory opening picks whichever of two file-explorer
 * packages is installed and starts its tab activity. With neither installed, it falls back to a
 * GET_CONTENT intent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ServiceBinder {
    public static boolean bindServiceAsUser(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        try {
            // Looked up on Context itself, since the method is declared there and not on the
            // runtime subclass.
            return (boolean) ReflectUtils.invokeMethodOn(context, "bindServiceAsUser", Context.class,
                    new Class[]{Intent.class, ServiceConnection.class, int.class, UserHandle.class}, intent, serviceConnection, flags, currentUserHandle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection or binding failure gives false.
        return false;
    }

    /** Binds a service of this app; false when it can't be bound. */
    public static boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        try {
            return context.bindService(intent, serviceConnection, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns pkgGlobal when that package is installed, otherwise pkgMIUI when that one is installed, otherwise null.
     */
    public static String getPackageIfInstalled(Context context, String pkgMIUI, String pkgGlobal) {
        PackageInfo pkgInfo = null;
        try {
            // A missing package throws; the exception is swallowed, so pkgInfo stays null.
            pkgInfo = context.getPackageManager().getPackageInfo(pkgGlobal, 0);
        } catch (Exception ignored) {
        }
        if (pkgInfo != null) {
            return pkgGlobal;
        }
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgMIUI, 0);
        } catch (Exception ignored) {
        }
        return pkgInfo != null ? pkgMIUI : null;
    }

    public static UserHandle currentUserHandle() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A null paramsType makes this a no-argument lookup of the static myUserId.
        int uid = (int) ReflectUtils.invokeStaticMethod(UserHandle.class, "myUserId", null);
        // getConstructor finds only a public constructor taking an int.
        Constructor<?> constructor = UserHandle.class.getConstructor(int.class);
        return (UserHandle) constructor.newInstance(uid);
    }

    public static void openWithGetContent(Context context, String path) {
        File file = new File(path);
        // A path that does not exist returns silently, with no activity started.
        if (!file.exists()) {
            return;
        }

        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets this start from a non-Activity context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uri.parse on a bare file path gives a URI with no scheme.
        i.setDataAndType(Uri.parse(path), "*/*");
        context.startActivity(i);
    }

    public static void openDirectory(Context context, String dir) {
        // The second name is checked first and wins when both packages are installed.
        String pkg = getPackageIfInstalled(context, "com.android.fileexplorer", "com.mi.android.globalFileexplorer");

        if (!TextUtils.isEmpty(pkg)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Both packages are started at the same activity class name, with the directory passed
            // as the "current_directory" extra.
            intent.setClassName(pkg, "com.android.fileexplorer.FileExplorerTabActivity");
            intent.putExtra("current_directory", dir);
            context.startActivity(intent);
        } else {
            openWithGetContent(context, dir);
        }
    }
}
