/*
 * Queries pass the kind as an int together with the path and an untyped item.
 */
package com.valvitia.junk.intro;

/**
 * The host's rule-based ignore list: load it, then ask whether a path of a kind is listed.
 */
public interface IWhiteInfoManager {

    void initGenericWhiteList();

    boolean isExistInWhiteList(int type, String path, Object item);
}
