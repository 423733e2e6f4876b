package binding;

import config.DivConfiguration;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ViewBinderFactory implements e7.c_2<ViewBinder> {
  private final h7.a_2<DivConfiguration> configurationProvider;

  private final h7.a_2<Boolean> firstFlagProvider;

  private final h7.a_2<Boolean> secondFlagProvider;

  public ViewBinderFactory(h7.a_2<DivConfiguration> configurationProvider,
      h7.a_2<Boolean> firstFlagProvider, h7.a_2<Boolean> secondFlagProvider) {
    this.configurationProvider = configurationProvider;
    this.firstFlagProvider = firstFlagProvider;
    this.secondFlagProvider = secondFlagProvider;
  }

  @Override
  public ViewBinder get() {
    // The configuration goes through the e7.b_2.a wrapper instead of being fetched; the first flag
    // is auto-unboxed, so a null Boolean from its provider throws.
    return newInstance(e7.b_2.a(configurationProvider), firstFlagProvider.get(), secondFlagProvider.get().booleanValue());
  }

  public static ViewBinderFactory create(h7.a_2<DivConfiguration> configurationProvider,
      h7.a_2<Boolean> firstFlagProvider, h7.a_2<Boolean> secondFlagProvider) {
    return new ViewBinderFactory(configurationProvider, firstFlagProvider, secondFlagProvider);
  }

  public static ViewBinder newInstance(d7.a_2<DivConfiguration> configuration,
      boolean firstFlag, boolean secondFlag) {
    return new ViewBinder(configuration, firstFlag, secondFlag);
  }
}
