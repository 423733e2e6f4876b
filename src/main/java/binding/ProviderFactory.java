package binding;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ProviderFactory implements e7.c_2<ViewProvider> {
  private final h7.a_2<ViewModel> viewModelProvider;

  public ProviderFactory(h7.a_2<ViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public ViewProvider get() {
    // Each call asks the provider anew, so scoping is up to the provider.
    return newInstance(viewModelProvider.get());
  }

  public static ProviderFactory create(h7.a_2<ViewModel> viewModelProvider) {
    return new ProviderFactory(viewModelProvider);
  }

  public static ViewProvider newInstance(ViewModel viewModel) {
    return new ViewProvider(viewModel);
  }
}
