package com.valvitia.junk.intro;

/**
 * Callback interface for logging.
 */
public interface ILog {

    /**
     * The tag and message are passed through unchanged.
     */
    void debug(String tag, String message);

    void debugFile(String tag, String message);

    void WriteVerInfoLog(String str);

    void error(String tag, String message);

}
