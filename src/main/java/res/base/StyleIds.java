/*
 * One int constant that callers read by name; the doc comment repeats its value.
 */
package res.base;

public final class StyleIds {
    /**
      * @ref 2131951917
      * @type int
      */
    public static final int styleOne = 2131951917;
}
