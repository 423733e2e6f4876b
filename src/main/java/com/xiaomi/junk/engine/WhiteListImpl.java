/*
 * Converts the user's stored white-list keys into WhiteListItem lists each time the engine asks,
 * reading WhiteListManager with the engine's context.
 */
package com.xiaomi.junk.engine;

import com.valvitia.junk.bean.WhiteListItem;
import com.valvitia.junk.intro.IWhiteList;
import com.valvitia.junk.util.JunkUtils;

import java.util.ArrayList;
import java.util.List;

import whitelist.WhiteListManager;

/**
 * The user's white list from the app's WhiteListManager: the folders (as paths under the storage
 * roots) for the rubbish-folder scan, the packages for the cache scan.
 */
final class WhiteListImpl implements IWhiteList {
    @Override
    public List<WhiteListItem> getRFWhiteList() {
        return items(WhiteListManager.getInstance(JunkUtils.getContext()).getPathSuffixes());
    }

    @Override
    public List<WhiteListItem> getCacheWhiteList() {
        return items(WhiteListManager.getInstance(JunkUtils.getContext()).getWhiteListPackages());
    }

    /**
     * Wraps each key in order, one item per key, duplicates included; an empty key list gives an
     * empty list.
     */
    private static List<WhiteListItem> items(List<String> keys) {
        List<WhiteListItem> list = new ArrayList<>();
        for (String key : keys) {
            list.add(new WhiteListItem(key));
        }
        return list;
    }
}
