/*
 * One public int constant, inlined at compile time into any code that reads it.
 */
package app.res.ids;

public final class LayoutIds {
    
    public static final int layoutId = 0x7f0404b9;
}
