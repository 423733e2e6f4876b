/*
 * Connects the engine's generic white-list calls to WhiteInfoManager: initialisation loads its
 * ignore list, and lookups are answered by its rule matching.
 */
package com.xiaomi.junk.engine;

import com.valvitia.junk.intro.IWhiteInfoManager;
import com.xiaomi.cache.ScanItem;
import com.xiaomi.cache.WhiteInfoManager;

/** The rule-based ignore list of com.xiaomi.cache.WhiteInfoManager. */
final class WhiteInfoManagerImpl implements IWhiteInfoManager {
    @Override
    public void initGenericWhiteList() {
        WhiteInfoManager.getInstance().loadIgnoreList();
    }

    @Override
    public boolean isExistInWhiteList(int type, String path, Object item) {
        // item must be a ScanItem or null; any other type throws ClassCastException.
        return WhiteInfoManager.getInstance().matchRule(type, path, (ScanItem) item);
    }
}
