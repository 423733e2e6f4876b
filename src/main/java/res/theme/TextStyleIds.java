/*
 * One int constant that callers read by name.
 */
package res.theme;

public final class TextStyleIds {

    public static final int textStyleOne = 2131953023;
}
