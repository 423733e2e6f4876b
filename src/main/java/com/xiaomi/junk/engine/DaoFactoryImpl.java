/*
 * Hands the junk engine its data-access objects: the SD-card cache path DAO comes from
 * JunkEngineManager for the given context, and no APK parser DAO is supplied.
 */
package com.xiaomi.junk.engine;

import android.content.Context;

import com.valvitia.junk.intro.IApkParserBaseDao;
import com.valvitia.junk.intro.IDaoFactory;
import com.valvitia.junk.intro.ISDCardCachePathDAO;

/** The engine's data-access objects. */
final class DaoFactoryImpl implements IDaoFactory {
    @Override
    public ISDCardCachePathDAO getSDCardCachePathDAO(Context context) {
        return JunkEngineManager.createSdCardCachePathDAO(context);
    }

    /** The host keeps no cache of parsed APKs, so the APK scan parses each archive it finds. */
    @Override
    public IApkParserBaseDao getApkParserBaseDaoImpl(Context context) {
        return null;
    }
}
