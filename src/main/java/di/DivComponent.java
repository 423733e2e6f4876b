/*
 * Declares the DivComponent type, with no fields, methods or constructor of its own.
 */
package di;

public class DivComponent {
}
