/*
 * Read-only access to scan options. Typed values are fetched either by an integer CODE_ key or by
 * table and string key, and the caller's default is returned when there is no value. It also
 * formats string options, lists junk items by path-type index, and gathers strings into a caller's
 * list.
 */
package com.valvitia.junk.engine;

import com.valvitia.junk.bean.JunkInfoBase;

import java.util.List;

/**
 * Config-like accessor used to retrieve scan parameters.
 */
public interface JunkValueAccessor {

    // --- Integer option keys ---
    int CODE_1  = 1;
    int CODE_3  = 3;
    int CODE_4  = 4;
    int CODE_5  = 5;
    int CODE_6  = 6;
    int CODE_7  = 7;
    int CODE_8  = 8;
    int CODE_9  = 9;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;

    /**
     * Each getter takes the fallback value to return when the key yields nothing.
     */
    boolean getBoolOption(int key, boolean defaultValue);
    int getIntOption(int key, int defaultValue);
    long getLongOption(int key, long defaultValue);
    String getStringOption(int key, String defaultValue);

    /**
     * Same typed lookups, but addressed by table name and string key instead of a CODE_ constant.
     */
    boolean getBoolOptionIn(String table, String key, boolean defaultValue);
    int getIntOptionIn(String table, String key, int defaultValue);
    long getLongOptionIn(String table, String key, long defaultValue);
    String getStringOptionIn(String table, String key, String defaultValue);

    /**
     * Format a string option with the given arguments.
     */
    String formatStringOption(String key, String tableName, String schemeTemplate,
                               boolean useHint, Object... args);

    List<JunkInfoBase> getJunkItems(int pathTypeIndex);

    /**
     * Fills the caller's list instead of returning a new one, so the caller chooses the list and
     * can reuse it.
     */
    void collectStrings(int type, List<String> outList);

}
