package binding;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ContextFactory implements e7.c_2<ContextHolder> {
  private final h7.a_2<ViewModel> viewModelProvider;

  public ContextFactory(h7.a_2<ViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public ContextHolder get() {
    // Each call asks the provider anew, so scoping is up to the provider.
    return newInstance(viewModelProvider.get());
  }

  public static ContextFactory create(h7.a_2<ViewModel> viewModelProvider) {
    return new ContextFactory(viewModelProvider);
  }

  public static ContextHolder newInstance(ViewModel viewModel) {
    return new ContextHolder(viewModel);
  }
}
