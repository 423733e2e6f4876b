package whitelist;

import java.lang.reflect.Field;

/** Drops the white-list singletons, which would otherwise outlive the test's application. */
public final class WhitelistTestUtil {

    private WhitelistTestUtil() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.miui.cleaner.whitelist.WhitelistManager",
                "whitelist.WhiteListManager", "whitelist.WhiteListStore", "whitelist.WhiteListConfig",
                "config.HideListConfig"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
