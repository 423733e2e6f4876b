/*
 * An empty class with only Java's implicit no-argument constructor.
 */
package actions;

public class TabAdapter {
}
