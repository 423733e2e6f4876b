/*
 * Two int constants that callers read by name, with doc comments repeating their values.
 */
package res.theme;

public final class LayoutIds {
    /**
      * @ref 2131558538
      * @type int
      */
    public static final int layoutOne = 2131558538;

    /**
      * @ref 2131558563
      * @type int
      */
    public static final int layoutTwo = 2131558563;
}
