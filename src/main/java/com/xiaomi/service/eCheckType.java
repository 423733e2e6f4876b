/*
 * Gathers eleven int check-type codes as public static constants. The values run from 1 to 11 with
 * no gaps or repeats, so each code maps to exactly one name and any int outside 1 to 11 matches
 * none of them.
 */
package com.xiaomi.service;

public class eCheckType {
    public static final int CHECKTYPE_CACHE = 3;
    public static final int CHECKTYPE_PUSHSOMETHING = 2;
    public static final int CHECKTYPE_SCREEN_UNLOCK = 11;
    public static final int CHECKTYPE_START_DISK_CAPACITY_MONITOR = 9;
    public static final int CHECKTYPE_START_FUNC_RECOM_SCAN = 6;
    public static final int CHECKTYPE_START_MEM_MONITOR = 4;
    public static final int CHECKTYPE_STOP_DISK_CAPACITY_MONITOR = 10;
    public static final int CHECKTYPE_STOP_FUNC_RECOM_SCAN = 7;
    public static final int CHECKTYPE_STOP_MEM_MONITOR = 5;
    public static final int CHECKTYPE_UNKILLABLE_PROCESS = 8;
    public static final int CHECKTYPE_UNKNOW = 1;
}
