/*
 * Declares the ErrorCollector type, with no fields or methods of its own.
 */
package factory;

public class ErrorCollector {
}
