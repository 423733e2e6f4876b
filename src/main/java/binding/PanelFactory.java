package binding;

import core.ViewCache;

import dagger.internal.DaggerGenerated;

import widget.ViewBinding;
import widget.ViewFactoryContext;

@DaggerGenerated
public final class PanelFactory implements e7.c_2<PanelView> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<ViewFactoryContext> viewFactoryContextProvider;

  private final h7.a_2<ViewBinding> viewBindingProvider;

  private final h7.a_2<ViewCache> viewCacheProvider;

  public PanelFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<ViewFactoryContext> viewFactoryContextProvider,
      h7.a_2<ViewBinding> viewBindingProvider, h7.a_2<ViewCache> viewCacheProvider) {
    this.viewModelProvider = viewModelProvider;
    this.viewFactoryContextProvider = viewFactoryContextProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.viewCacheProvider = viewCacheProvider;
  }

  @Override
  public PanelView get() {
    // viewCacheProvider is passed unresolved, so the cache is created only when the panel asks for
    // it.
    return newInstance(viewModelProvider.get(), viewFactoryContextProvider.get(), viewBindingProvider.get(), viewCacheProvider);
  }

  public static PanelFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<ViewFactoryContext> viewFactoryContextProvider,
      h7.a_2<ViewBinding> viewBindingProvider, h7.a_2<ViewCache> viewCacheProvider) {
    return new PanelFactory(viewModelProvider, viewFactoryContextProvider, viewBindingProvider, viewCacheProvider);
  }

  public static PanelView newInstance(ViewModel viewModel,
      ViewFactoryContext viewFactoryContext, ViewBinding viewBinding, h7.a_2<ViewCache> viewCacheProvider) {
    return new PanelView(viewModel, viewFactoryContext, viewBinding, viewCacheProvider);
  }
}
