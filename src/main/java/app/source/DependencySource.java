/*
 * An empty class, used as the type of Dependency's first field.
 */
package app.source;

public class DependencySource {
}
