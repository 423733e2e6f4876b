/*
 * Obtained through DaoFactory.getSDCardCachePathDAO, which gives null while no factory is set.
 */
package com.valvitia.junk.intro;

import java.util.List;

/**
 * The known cache folders on the SD card, as paths.
 */
public interface ISDCardCachePathDAO {

    List<String> queryAllAvailableRecordData();
}
