/*
 * Builds Presenter objects, which take the largest set of dependencies in this package: a
 * ViewModel, a DivBinder, a ViewCache provider, an expression resolver, a DivComponent, a
 * DivActionBinder, variables, a navigator and an error collector. On each get the factory resolves
 * eight of the nine providers in parameter order and passes the ViewCache provider itself, so
 * Presenter fetches a ViewCache when it needs one. newInstance is the only call to the Presenter
 * constructor, so it is the place to update when that constructor changes.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import actions.DivVariables;

import com.yandex.div.core.view2.divs.DivActionBinder;

import core.DivBinder;
import core.Navigator;
import core.ViewCache;

import dagger.internal.DaggerGenerated;

import di.DivComponent;

import expressions.ExpressionResolver;

import factory.ErrorCollector;

@DaggerGenerated
public final class PresenterFactory implements Factory<Presenter> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<DivBinder> divBinderProvider;

  private final Provider<ViewCache> viewCacheProvider;

  private final Provider<ExpressionResolver> expressionResolverProvider;

  private final Provider<DivComponent> divComponentProvider;

  /**
   * DivActionBinderFactory builds a new DivActionBinder on every get. Whether this Presenter
   * shares one with other consumers therefore depends on what the provider passed here returns.
   */
  private final Provider<DivActionBinder> divActionBinderProvider;

  private final Provider<DivVariables> divVariablesProvider;

  private final Provider<Navigator> navigatorProvider;

  private final Provider<ErrorCollector> errorCollectorProvider;

  public PresenterFactory(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ExpressionResolver> expressionResolverProvider,
      Provider<DivComponent> divComponentProvider,
      Provider<DivActionBinder> divActionBinderProvider,
      Provider<DivVariables> divVariablesProvider, Provider<Navigator> navigatorProvider,
      Provider<ErrorCollector> errorCollectorProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divBinderProvider = divBinderProvider;
    this.viewCacheProvider = viewCacheProvider;
    this.expressionResolverProvider = expressionResolverProvider;
    this.divComponentProvider = divComponentProvider;
    this.divActionBinderProvider = divActionBinderProvider;
    this.divVariablesProvider = divVariablesProvider;
    this.navigatorProvider = navigatorProvider;
    this.errorCollectorProvider = errorCollectorProvider;
  }

  @Override
  public Presenter get() {
    // Nine arguments are passed, and eight are resolved here. If any provider throws, the
    // providers to its left have already been called and their objects are dropped, since no
    // Presenter is returned.
    return newInstance(viewModelProvider.get(), divBinderProvider.get(), viewCacheProvider, expressionResolverProvider.get(), divComponentProvider.get(), divActionBinderProvider.get(), divVariablesProvider.get(), navigatorProvider.get(), errorCollectorProvider.get());
  }

  public static PresenterFactory create(Provider<ViewModel> viewModelProvider,
      Provider<DivBinder> divBinderProvider, Provider<ViewCache> viewCacheProvider,
      Provider<ExpressionResolver> expressionResolverProvider,
      Provider<DivComponent> divComponentProvider,
      Provider<DivActionBinder> divActionBinderProvider,
      Provider<DivVariables> divVariablesProvider, Provider<Navigator> navigatorProvider,
      Provider<ErrorCollector> errorCollectorProvider) {
    return new PresenterFactory(viewModelProvider, divBinderProvider, viewCacheProvider, expressionResolverProvider, divComponentProvider, divActionBinderProvider, divVariablesProvider, navigatorProvider, errorCollectorProvider);
  }

  public static Presenter newInstance(ViewModel viewModel, DivBinder divBinder,
      Provider<ViewCache> viewCacheProvider, ExpressionResolver expressionResolver,
      DivComponent divComponent, DivActionBinder divActionBinder, DivVariables divVariables,
      Navigator navigator, ErrorCollector errorCollector) {
    return new Presenter(viewModel, divBinder, viewCacheProvider, expressionResolver, divComponent, divActionBinder, divVariables, navigator, errorCollector);
  }
}
