/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package expressions;

public class ExpressionResolver {
}
