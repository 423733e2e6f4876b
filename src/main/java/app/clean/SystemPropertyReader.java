/*
 * Reads Android system properties by calling the static get, getBoolean and getLong methods of
 * android.os.SystemProperties through reflection, and passes the caller's default through. Any
 * failure is printed and answered here: getBoolean and getLong return the default, while getString
 * returns an empty string.
 */
package app.clean;

import app.util.ReflectUtils;

public class SystemPropertyReader {

    public static String getString(String key, String defValue) {
        try {
            Class<?>[] argsTypes = new Class<?>[]{String.class, String.class};
            return ReflectUtils.invokeStaticMethodTyped(loadSystemPropertiesClass(), String.class, "get", argsTypes, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean getBoolean(String key, boolean defValue) {
        try {
            Class<?>[] argsTypes = new Class<?>[]{String.class, boolean.class};
            // The cast unboxes the reflective result, so a null result would throw inside the try
            // and yield defValue.
            return (boolean) ReflectUtils.invokeStaticMethodTyped(loadSystemPropertiesClass(), boolean.class, "getBoolean", argsTypes, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static long getLong(String key, long defValue) {
        try {
            Class<?>[] argsTypes = new Class<?>[]{String.class, long.class};
            return (long) ReflectUtils.invokeStaticMethodTyped(loadSystemPropertiesClass(), long.class, "getLong", argsTypes, key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * The class is looked up by name on every call.
     */
    private static Class<?> loadSystemPropertiesClass() throws ClassNotFoundException {
        return Class.forName("android.os.SystemProperties");
    }

}
