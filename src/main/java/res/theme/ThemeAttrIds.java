/*
 * One int constant that callers read by name; the doc comment repeats its value.
 */
package res.theme;

public final class ThemeAttrIds {

    /**
      * @ref 2130969661
      * @type int
      */
    public static final int themeAttrOne = 2130969661;
}
