package app.resources;

import com.fenmevex.security.ProcessGuard;
import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.monitor.MonitorManager;
import com.miui.cleaner.Application;
import com.xiaomi.func.cache.InstalledPackageCache;

public class SecurityInit {

    /**
     * Passes the application singleton; the created object is not kept.
     */
    public static void init() {
        ProcessGuard.init(Application.getInstance());
        // 安全模块初始化
        new XiaomiSecurityApplication(Application.getInstance());
        MonitorManager.getInstance().start(Application.getInstance());
        // The installed-package list follows package add and remove events from now on.
        InstalledPackageCache.getInstance().refresh();
    }

}
