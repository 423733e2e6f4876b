/*
 * Builds PagerView objects from a ViewModel, a VariableStore and a ViewLocator. get resolves the
 * three providers in that order and passes the values through newInstance to the PagerView
 * constructor, creating a new view object on each call.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.ViewLocator;

import dagger.internal.DaggerGenerated;

import variables.VariableStore;

@DaggerGenerated
public final class PagerFactory implements Factory<PagerView> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<VariableStore> variableStoreProvider;

  private final Provider<ViewLocator> viewLocatorProvider;

  public PagerFactory(Provider<ViewModel> viewModelProvider,
      Provider<VariableStore> variableStoreProvider,
      Provider<ViewLocator> viewLocatorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.variableStoreProvider = variableStoreProvider;
    this.viewLocatorProvider = viewLocatorProvider;
  }

  @Override
  public PagerView get() {
    // The dependencies match SheetFactory's exactly, so the two factories differ only in the type
    // they build.
    return newInstance(viewModelProvider.get(), variableStoreProvider.get(), viewLocatorProvider.get());
  }

  public static PagerFactory create(Provider<ViewModel> viewModelProvider,
      Provider<VariableStore> variableStoreProvider,
      Provider<ViewLocator> viewLocatorProvider) {
    return new PagerFactory(viewModelProvider, variableStoreProvider, viewLocatorProvider);
  }

  public static PagerView newInstance(ViewModel viewModel, VariableStore variableStore,
      ViewLocator viewLocator) {
    return new PagerView(viewModel, variableStore, viewLocator);
  }
}
