package com.valvitia.junk.intro;

/**
 * Callback interface for logging.
 */
public interface ILog {

    /**
     * The two strings are passed through unchanged; their order is the implementation's concern.
     */
    void d(String str, String str2);

    void fd(String str, String str2);

    void WriteVerInfoLog(String str);

    void x(String str, String str2);

}
