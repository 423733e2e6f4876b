package binding;

import core.DivBinder;
import core.ViewCache;

import dagger.internal.DaggerGenerated;

import factory.ErrorCollector;

import widget.ViewBinding;
import widget.ViewFactoryContext;

@DaggerGenerated
public final class HolderFactory implements e7.c_2<ViewHolder> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<DivBinder> divBinderProvider;

  private final h7.a_2<ViewFactoryContext> viewFactoryContextProvider;

  private final h7.a_2<ViewBinding> viewBindingProvider;

  private final h7.a_2<ViewCache> viewCacheProvider;

  private final h7.a_2<ErrorCollector> errorCollectorProvider;

  public HolderFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider,
      h7.a_2<ViewFactoryContext> viewFactoryContextProvider,
      h7.a_2<ViewBinding> viewBindingProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divBinderProvider = divBinderProvider;
    this.viewFactoryContextProvider = viewFactoryContextProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.viewCacheProvider = viewCacheProvider;
    this.errorCollectorProvider = errorCollectorProvider;
  }

  @Override
  public ViewHolder get() {
    // Passing divBinderProvider and viewCacheProvider unresolved lets the holder obtain them
    // later, which defers creating them and allows a fresh lookup later.
    return newInstance(viewModelProvider.get(), divBinderProvider, viewFactoryContextProvider.get(), viewBindingProvider.get(), viewCacheProvider, errorCollectorProvider.get());
  }

  public static HolderFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider,
      h7.a_2<ViewFactoryContext> viewFactoryContextProvider,
      h7.a_2<ViewBinding> viewBindingProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider) {
    return new HolderFactory(viewModelProvider, divBinderProvider, viewFactoryContextProvider, viewBindingProvider, viewCacheProvider, errorCollectorProvider);
  }

  public static ViewHolder newInstance(ViewModel viewModel, h7.a_2<DivBinder> divBinderProvider,
      ViewFactoryContext viewFactoryContext, ViewBinding viewBinding,
      h7.a_2<ViewCache> viewCacheProvider, ErrorCollector errorCollector) {
    return new ViewHolder(viewModel, divBinderProvider, viewFactoryContext, viewBinding, viewCacheProvider, errorCollector);
  }
}
