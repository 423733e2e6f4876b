/*
 * Holds fixed int, short and text constants for this package.
 */
package com.xiaomi;

public class CleanConstants {
    public static final int intValue = 203001;
    public static final short shortValue = 3001;
    public static final String textValue = "YOUR_SERVICE_KEY";
}
