/*
 * Supplies a ContextHolder wrapping a ViewModel: get resolves the ViewModel provider once per call
 * and builds a new holder with it through newInstance.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ContextFactory implements Factory<ContextHolder> {
  private final Provider<ViewModel> viewModelProvider;

  public ContextFactory(Provider<ViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public ContextHolder get() {
    return newInstance(viewModelProvider.get());
  }

  public static ContextFactory create(Provider<ViewModel> viewModelProvider) {
    return new ContextFactory(viewModelProvider);
  }

  /**
   * get delegates here, so a change to the ContextHolder constructor needs only this call updated.
   */
  public static ContextHolder newInstance(ViewModel viewModel) {
    return new ContextHolder(viewModel);
  }
}
