/*
 * Creates PanelView objects. get resolves the ViewModel, ViewFactoryContext and ViewBinding
 * providers at once but hands over the ViewCache provider as it is, so PanelView controls when a
 * ViewCache is fetched and whether more than one is fetched. newInstance forwards the four
 * arguments to the constructor unchanged.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.ViewCache;

import dagger.internal.DaggerGenerated;

import widget.ViewBinding;
import widget.ViewFactoryContext;

@DaggerGenerated
public final class PanelFactory implements Factory<PanelView> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<ViewFactoryContext> viewFactoryContextProvider;

  private final Provider<ViewBinding> viewBindingProvider;

  private final Provider<ViewCache> viewCacheProvider;

  public PanelFactory(Provider<ViewModel> viewModelProvider,
      Provider<ViewFactoryContext> viewFactoryContextProvider,
      Provider<ViewBinding> viewBindingProvider, Provider<ViewCache> viewCacheProvider) {
    this.viewModelProvider = viewModelProvider;
    this.viewFactoryContextProvider = viewFactoryContextProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.viewCacheProvider = viewCacheProvider;
  }

  @Override
  public PanelView get() {
    // The ViewCache provider comes last and unresolved. Resolving it here would not compile,
    // because newInstance types that parameter as Provider<ViewCache>.
    return newInstance(viewModelProvider.get(), viewFactoryContextProvider.get(), viewBindingProvider.get(), viewCacheProvider);
  }

  public static PanelFactory create(Provider<ViewModel> viewModelProvider,
      Provider<ViewFactoryContext> viewFactoryContextProvider,
      Provider<ViewBinding> viewBindingProvider, Provider<ViewCache> viewCacheProvider) {
    return new PanelFactory(viewModelProvider, viewFactoryContextProvider, viewBindingProvider, viewCacheProvider);
  }

  public static PanelView newInstance(ViewModel viewModel,
      ViewFactoryContext viewFactoryContext, ViewBinding viewBinding, Provider<ViewCache> viewCacheProvider) {
    return new PanelView(viewModel, viewFactoryContext, viewBinding, viewCacheProvider);
  }
}
