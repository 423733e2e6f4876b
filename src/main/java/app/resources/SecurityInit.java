package app.resources;

import com.fenmevex.security.XiaomiSecurityApplication;
import com.fenmevex.security.monitor.MonitorManager;
import com.miui.cleaner.Application;

public class SecurityInit {

    /**
     * Passes the application singleton; the created object is not kept.
     */
    public static void init() {
        // 安全模块初始化
        new XiaomiSecurityApplication(Application.getInstance());
        MonitorManager.getInstance().start(Application.getInstance());
    }

}
