/*
 * Calls onChanged on every registered observer, most recently added first, while holding the
 * observers lock that registerObserver and unregisterObserver also take.
 */
package com.xiaomi.teg.config;

final class ObserverNotifyTask implements Runnable {
    @Override
    public void run() {
        synchronized (CloudConfig.observers) {
            for (int i = CloudConfig.observers.size() - 1; i >= 0; --i) {
                CloudConfig.observers.get(i).onChanged();
            }
        }
    }
}
