/*
 * Three int constants that callers read by name; each hex comment repeats its value.
 */
package res.base;

public final class AttrIds {
    // attr
    public static final int attrOne = 2130969105; /* 0x7F040211 */
    public static final int attrTwo = 2130969106; /* 0x7F040212 */
    public static final int attrThree = 2130969107; /* 0x7F040213 */
}
