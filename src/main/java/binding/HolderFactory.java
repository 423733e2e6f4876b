/*
 * Produces ViewHolder objects for injection. get resolves the ViewModel, ViewFactoryContext,
 * ViewBinding and ErrorCollector providers on each call. It passes the DivBinder and ViewCache
 * providers themselves, so the ViewHolder can obtain those two later or repeatedly. newInstance is
 * the one place that calls the ViewHolder constructor; get uses it, and so can callers holding
 * ready values.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.DivBinder;
import core.ViewCache;

import dagger.internal.DaggerGenerated;

import factory.ErrorCollector;

import widget.ViewBinding;
import widget.ViewFactoryContext;

@DaggerGenerated
public final class HolderFactory implements Factory<ViewHolder> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<DivBinder> divBinderProvider;

  private final Provider<ViewFactoryContext> viewFactoryContextProvider;

  private final Provider<ViewBinding> viewBindingProvider;

  private final Provider<ViewCache> viewCacheProvider;

  private final Provider<ErrorCollector> errorCollectorProvider;

  public HolderFactory(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider,
      Provider<ViewFactoryContext> viewFactoryContextProvider,
      Provider<ViewBinding> viewBindingProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ErrorCollector> errorCollectorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divBinderProvider = divBinderProvider;
    this.viewFactoryContextProvider = viewFactoryContextProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.viewCacheProvider = viewCacheProvider;
    this.errorCollectorProvider = errorCollectorProvider;
  }

  @Override
  public ViewHolder get() {
    // The argument list mixes resolved values and raw providers and must match newInstance
    // exactly. Turning a provider into a resolved value would move the creation of that object
    // from inside ViewHolder to this call.
    return newInstance(viewModelProvider.get(), divBinderProvider, viewFactoryContextProvider.get(), viewBindingProvider.get(), viewCacheProvider, errorCollectorProvider.get());
  }

  public static HolderFactory create(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider,
      Provider<ViewFactoryContext> viewFactoryContextProvider,
      Provider<ViewBinding> viewBindingProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ErrorCollector> errorCollectorProvider) {
    return new HolderFactory(viewModelProvider, divBinderProvider, viewFactoryContextProvider, viewBindingProvider, viewCacheProvider, errorCollectorProvider);
  }

  /**
   * Takes Provider types for the DivBinder and ViewCache, so callers building a holder without
   * injection still have to wrap those two dependencies.
   */
  public static ViewHolder newInstance(ViewModel viewModel, Provider<DivBinder> divBinderProvider,
      ViewFactoryContext viewFactoryContext, ViewBinding viewBinding,
      Provider<ViewCache> viewCacheProvider, ErrorCollector errorCollector) {
    return new ViewHolder(viewModel, divBinderProvider, viewFactoryContext, viewBinding, viewCacheProvider, errorCollector);
  }
}
