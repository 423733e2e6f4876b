/*
 * Implemented by the host and installed through DaoFactory.setInstance, which forwards both
 * getters to it.
 */
package com.valvitia.junk.intro;

import android.content.Context;

/**
 * Hands out the engine's data-access objects.
 */
public interface IDaoFactory {

    ISDCardCachePathDAO getSDCardCachePathDAO(Context context);

    IApkParserBaseDao getApkParserBaseDaoImpl(Context context);
}
