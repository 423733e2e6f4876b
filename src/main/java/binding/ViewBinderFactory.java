/*
 * Builds ViewBinder objects from a lazily loaded configuration and two flags. get wraps the
 * configuration provider with DoubleCheck.lazy, so the configuration is fetched only when the
 * ViewBinder first asks for it, and that Lazy then reuses it.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.DoubleCheck;
import dagger.Lazy;

import config.DivConfiguration;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ViewBinderFactory implements Factory<ViewBinder> {
  private final Provider<DivConfiguration> configurationProvider;

  private final Provider<Boolean> firstFlagProvider;

  private final Provider<Boolean> secondFlagProvider;

  public ViewBinderFactory(Provider<DivConfiguration> configurationProvider,
      Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider) {
    this.configurationProvider = configurationProvider;
    this.firstFlagProvider = firstFlagProvider;
    this.secondFlagProvider = secondFlagProvider;
  }

  @Override
  public ViewBinder get() {
    // A new Lazy is made per get, so separate ViewBinders do not share a cached configuration
    // unless the provider itself does. firstFlag is unboxed implicitly and secondFlag explicitly;
    // either throws NullPointerException on null.
    return newInstance(DoubleCheck.lazy(configurationProvider), firstFlagProvider.get(), secondFlagProvider.get().booleanValue());
  }

  public static ViewBinderFactory create(Provider<DivConfiguration> configurationProvider,
      Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider) {
    return new ViewBinderFactory(configurationProvider, firstFlagProvider, secondFlagProvider);
  }

  public static ViewBinder newInstance(Lazy<DivConfiguration> configuration,
      boolean firstFlag, boolean secondFlag) {
    return new ViewBinder(configuration, firstFlag, secondFlag);
  }
}
