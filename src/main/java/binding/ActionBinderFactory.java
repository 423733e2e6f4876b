/*
 * Builds ActionBinder objects for dependency injection: the constructor or create stores five
 * providers, and each get call resolves four of them and hands everything to newInstance, which
 * calls the ActionBinder constructor. The ViewCache provider is passed through unresolved, so
 * ActionBinder decides when, and how often, a ViewCache is obtained.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import com.yandex.div.core.view2.divs.DivActionBinder;

import core.DivBinder;
import core.ViewCache;

import dagger.internal.DaggerGenerated;

import widget.ViewBinding;

@DaggerGenerated
public final class ActionBinderFactory implements Factory<ActionBinder> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<DivBinder> divBinderProvider;

  private final Provider<ViewCache> viewCacheProvider;

  private final Provider<ViewBinding> viewBindingProvider;

  private final Provider<DivActionBinder> divActionBinderProvider;

  public ActionBinderFactory(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ViewBinding> viewBindingProvider,
      Provider<DivActionBinder> divActionBinderProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divBinderProvider = divBinderProvider;
    this.viewCacheProvider = viewCacheProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.divActionBinderProvider = divActionBinderProvider;
  }

  @Override
  public ActionBinder get() {
    // Java evaluates arguments left to right, so the providers are queried in parameter order.
    // Every call yields a new ActionBinder; whether its dependencies are shared with other objects
    // depends only on what each provider returns.
    return newInstance(viewModelProvider.get(), divBinderProvider.get(), viewCacheProvider, viewBindingProvider.get(), divActionBinderProvider.get());
  }

  public static ActionBinderFactory create(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ViewBinding> viewBindingProvider,
      Provider<DivActionBinder> divActionBinderProvider) {
    return new ActionBinderFactory(viewModelProvider, divBinderProvider, viewCacheProvider, viewBindingProvider, divActionBinderProvider);
  }

  /**
   * Lets callers build an ActionBinder from ready values without going through providers.
   */
  public static ActionBinder newInstance(ViewModel viewModel, DivBinder divBinder,
                                         Provider<ViewCache> viewCacheProvider, ViewBinding viewBinding,
      DivActionBinder divActionBinder) {
    return new ActionBinder(viewModel, divBinder, viewCacheProvider, viewBinding, divActionBinder);
  }
}
