/*
 * One int constant that callers read by name; the hex comment repeats its value.
 */
package res.base;

public final class ColorIds {

    // color
    public static final int colorOne = 2131099786; /* 0x7F06008A */
}
