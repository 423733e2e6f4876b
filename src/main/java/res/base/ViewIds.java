/*
 * Four int constants that callers read by name; each doc comment only repeats its value.
 */
package res.base;

public final class ViewIds {
    /**
      * @ref 2131230967
      * @type int
      */
    public static final int viewOne = 2131230967;

    /**
      * @ref 2131231821
      * @type int
      */
    public static final int viewTwo = 2131231821;

    /**
      * @ref 2131231870
      * @type int
      */
    public static final int viewThree = 2131231870;

    /**
      * @ref 2131231871
      * @type int
      */
    public static final int viewFour = 2131231871;
}
