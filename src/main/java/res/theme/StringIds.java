/*
 * One int constant that callers read by name.
 */
package res.theme;

public final class StringIds {

    public static final int stringOne = 2131820544;
}
