/*
 * Dagger factory for Dependency. get() asks both providers again on every call and passes their
 * current values to the constructor, so each call yields a new Dependency object. create and
 * newInstance expose the same construction statically.
 */
package app.di;

import app.source.DependencySource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class DependencyFactory implements Factory<Dependency> {
  private final Provider<DependencySource> firstProvider;

  private final Provider<SingletonValue> secondProvider;

  public DependencyFactory(Provider<DependencySource> firstProvider, Provider<SingletonValue> secondProvider) {
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  public static DependencyFactory create(Provider<DependencySource> firstProvider, Provider<SingletonValue> secondProvider) {
    return new DependencyFactory(firstProvider, secondProvider);
  }

  public static Dependency newInstance(DependencySource first, SingletonValue second) {
    return new Dependency(first, second);
  }

  @Override
  public Dependency get() {
    return newInstance(firstProvider.get(), secondProvider.get());
  }
}
