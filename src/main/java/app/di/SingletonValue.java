/*
 * An empty class, used as the type of Dependency's second field.
 */
package app.di;

public class SingletonValue {
}
