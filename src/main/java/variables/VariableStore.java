/*
 * An empty class with only its implicit no-argument constructor.
 */
package variables;

public class VariableStore {
}
