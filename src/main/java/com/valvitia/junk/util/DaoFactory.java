/*
 * Process-wide holder of the host's IDaoFactory: setInstance stores it and the static getters pass
 * their Context on to it.
 */
package com.valvitia.junk.util;

import android.content.Context;

import com.valvitia.junk.intro.IApkParserBaseDao;
import com.valvitia.junk.intro.IDaoFactory;
import com.valvitia.junk.intro.ISDCardCachePathDAO;

/**
 * Static facade over the host's IDaoFactory; null while none is set.
 */
public class DaoFactory {
    /**
     * Static and unsynchronized; setInstance(null) makes both getters return null again.
     */
    private static IDaoFactory instance;

    public static void setInstance(IDaoFactory factory) {
        instance = factory;
    }

    public static ISDCardCachePathDAO getSDCardCachePathDAO(Context context) {
        return instance == null ? null : instance.getSDCardCachePathDAO(context);
    }

    public static IApkParserBaseDao getApkParserBaseDaoImpl(Context context) {
        return instance == null ? null : instance.getApkParserBaseDaoImpl(context);
    }
}
