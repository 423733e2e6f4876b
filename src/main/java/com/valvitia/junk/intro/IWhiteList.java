/*
 * Both lists hold WhiteListItem entries whose only content is their key string.
 */
package com.valvitia.junk.intro;

import com.valvitia.junk.bean.WhiteListItem;

import java.util.List;

/**
 * The user's white list: the rubbish-folder entries and the cache entries, each by key.
 */
public interface IWhiteList {

    List<WhiteListItem> getRFWhiteList();

    List<WhiteListItem> getCacheWhiteList();
}
