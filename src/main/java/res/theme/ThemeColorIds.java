/*
 * Three int constants that callers read by name.
 */
package res.theme;

public final class ThemeColorIds {

    public static final int themeColorOne = 2131100637;

    public static final int themeColorTwo = 2131100641;

    public static final int themeColorThree = 2131100643;
}
