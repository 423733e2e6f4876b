/*
 * Makes ViewProvider objects, each wrapping a ViewModel taken from the provider on every get call;
 * newInstance does the construction.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ProviderFactory implements Factory<ViewProvider> {
  private final Provider<ViewModel> viewModelProvider;

  public ProviderFactory(Provider<ViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public ViewProvider get() {
    // Each call returns a new ViewProvider; only the ViewModel provider decides whether they share
    // one model.
    return newInstance(viewModelProvider.get());
  }

  public static ProviderFactory create(Provider<ViewModel> viewModelProvider) {
    return new ProviderFactory(viewModelProvider);
  }

  public static ViewProvider newInstance(ViewModel viewModel) {
    return new ViewProvider(viewModel);
  }
}
