/*
 * Three public int constants; being compile-time constants, they are inlined into any code that
 * reads them.
 */
package app.res.ids;

public final class DimenIds {

    public static final int dimenSmall = 0x7f070117;
    public static final int dimenMedium = 0x7f070118;
    public static final int dimenLarge = 0x7f070119;
}
