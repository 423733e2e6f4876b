/*
 * An immutable holder: the constructor stores the two values in public final fields.
 */
package app.di;

import app.source.DependencySource;

/** Built by its Dagger factory; holds what it is given. */
public class Dependency {
    public final DependencySource first;
    public final SingletonValue second;

    public Dependency(DependencySource first, SingletonValue second) {
        this.first = first;
        this.second = second;
    }
}
