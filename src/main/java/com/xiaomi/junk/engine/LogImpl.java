/*
 * Routes the engine's logging interface to the app's loggers: version info goes to EngineSupport,
 * while debug and debugFile map to two different AppLogger methods.
 */
package com.xiaomi.junk.engine;

import com.valvitia.junk.intro.ILog;
import com.xiaomi.common.EngineSupport;
import com.xiaomi.util.AppLogger;

final class LogImpl implements ILog {
    @Override
    public void WriteVerInfoLog(String tag) {
        EngineSupport.writeVersionInfoLog(tag);
    }

    @Override
    public void debug(String tag, String message) {
        AppLogger.debugLog(tag, message);
    }

    @Override
    public void debugFile(String tag, String message) {
        AppLogger.debug(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        AppLogger.info(tag, message);
    }
}
