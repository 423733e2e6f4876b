/*
 * Keeps a single process-wide app-open ad session. A later setCurrentSession replaces the earlier
 * one. The holder class creates the instance on the first getInstance call.
 */
package com.xiaomi.miglobaladsdk.appopenad;

//保存当前启动页广告会话
public class AppOpenAdTracker {
    private AppOpenAdSession currentSession;

    private AppOpenAdTracker(){

    }

    public static AppOpenAdTracker getInstance(){
        return SingletonHolder.instance;
    }

    public void setCurrentSession(AppOpenAdSession adSession){
        this.currentSession = adSession;
    }

    public AppOpenAdSession getCurrentSession(){
        return currentSession;
    }

    private static class SingletonHolder {
        static AppOpenAdTracker instance = new AppOpenAdTracker();
    }
}
