/*
 * Declares the Source type, which Controller holds; it has no members here.
 */
package factory;

public class Source {
}
