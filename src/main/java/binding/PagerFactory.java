package binding;

import core.ViewLocator;

import dagger.internal.DaggerGenerated;

import variables.VariableStore;

@DaggerGenerated
public final class PagerFactory implements e7.c_2<PagerView> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<VariableStore> variableStoreProvider;

  private final h7.a_2<ViewLocator> viewLocatorProvider;

  public PagerFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<VariableStore> variableStoreProvider,
      h7.a_2<ViewLocator> viewLocatorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.variableStoreProvider = variableStoreProvider;
    this.viewLocatorProvider = viewLocatorProvider;
  }

  @Override
  public PagerView get() {
    // All dependencies are fetched eagerly on each call.
    return newInstance(viewModelProvider.get(), variableStoreProvider.get(), viewLocatorProvider.get());
  }

  public static PagerFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<VariableStore> variableStoreProvider,
      h7.a_2<ViewLocator> viewLocatorProvider) {
    return new PagerFactory(viewModelProvider, variableStoreProvider, viewLocatorProvider);
  }

  public static PagerView newInstance(ViewModel viewModel, VariableStore variableStore,
      ViewLocator viewLocator) {
    return new PagerView(viewModel, variableStore, viewLocator);
  }
}
