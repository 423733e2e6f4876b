/*
 * Supplies SingletonValue for Dagger. The factory is one lazily created instance held in
 * InstanceHolder, yet each get() or createValue() call constructs a new SingletonValue.
 */
package app.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

@DaggerGenerated
public final class SingletonFactory implements Factory<SingletonValue> {
  public static SingletonFactory getInstance() {
    return SingletonFactory.InstanceHolder.INSTANCE;
  }

  @Override
  public SingletonValue get() {
    return createValue();
  }

  public static SingletonValue createValue() {
    return new SingletonValue();
  }

  private static final class InstanceHolder {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
  }
}
