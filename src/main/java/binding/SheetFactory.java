/*
 * Builds SheetView objects from a ViewModel, a VariableStore and a ViewLocator. Each get resolves
 * the three providers in that order and forwards them through newInstance, so every call returns a
 * new SheetView.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.ViewLocator;

import dagger.internal.DaggerGenerated;

import variables.VariableStore;

@DaggerGenerated
public final class SheetFactory implements Factory<SheetView> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<VariableStore> variableStoreProvider;

  private final Provider<ViewLocator> viewLocatorProvider;

  public SheetFactory(Provider<ViewModel> viewModelProvider,
      Provider<VariableStore> variableStoreProvider,
      Provider<ViewLocator> viewLocatorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.variableStoreProvider = variableStoreProvider;
    this.viewLocatorProvider = viewLocatorProvider;
  }

  @Override
  public SheetView get() {
    return newInstance(viewModelProvider.get(), variableStoreProvider.get(), viewLocatorProvider.get());
  }

  public static SheetFactory create(Provider<ViewModel> viewModelProvider,
      Provider<VariableStore> variableStoreProvider,
      Provider<ViewLocator> viewLocatorProvider) {
    return new SheetFactory(viewModelProvider, variableStoreProvider, viewLocatorProvider);
  }

  /**
   * Shares its parameter list with PagerFactory.newInstance, which builds a PagerView instead. The
   * three parameters have distinct types, so passing them in the wrong order fails at compile
   * time.
   */
  public static SheetView newInstance(ViewModel viewModel, VariableStore variableStore,
      ViewLocator viewLocator) {
    return new SheetView(viewModel, variableStore, viewLocator);
  }
}
