/*
 * Empty class that declares no fields, constructors or methods.
 */
package core;

public class ErrorReporter {
}
