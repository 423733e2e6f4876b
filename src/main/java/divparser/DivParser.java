/*
 * Declares the DivParser type, with no fields or methods of its own.
 */
package divparser;

public class DivParser {
}
