package binding;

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
public final class PresenterFactory implements e7.c_2<Presenter> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<DivBinder> divBinderProvider;

  private final h7.a_2<ViewCache> viewCacheProvider;

  private final h7.a_2<ExpressionResolver> expressionResolverProvider;

  private final h7.a_2<DivComponent> divComponentProvider;

  private final h7.a_2<DivActionBinder> divActionBinderProvider;

  private final h7.a_2<DivVariables> divVariablesProvider;

  private final h7.a_2<Navigator> navigatorProvider;

  private final h7.a_2<ErrorCollector> errorCollectorProvider;

  public PresenterFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ExpressionResolver> expressionResolverProvider,
      h7.a_2<DivComponent> divComponentProvider,
      h7.a_2<DivActionBinder> divActionBinderProvider,
      h7.a_2<DivVariables> divVariablesProvider, h7.a_2<Navigator> navigatorProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider) {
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
    // viewCacheProvider is handed over as a provider, not a value, so the presenter resolves the
    // cache only when it needs it. Every other argument is fetched here, once per call, in
    // constructor order.
    return newInstance(viewModelProvider.get(), divBinderProvider.get(), viewCacheProvider, expressionResolverProvider.get(), divComponentProvider.get(), divActionBinderProvider.get(), divVariablesProvider.get(), navigatorProvider.get(), errorCollectorProvider.get());
  }

  public static PresenterFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ExpressionResolver> expressionResolverProvider,
      h7.a_2<DivComponent> divComponentProvider,
      h7.a_2<DivActionBinder> divActionBinderProvider,
      h7.a_2<DivVariables> divVariablesProvider, h7.a_2<Navigator> navigatorProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider) {
    return new PresenterFactory(viewModelProvider, divBinderProvider, viewCacheProvider, expressionResolverProvider, divComponentProvider, divActionBinderProvider, divVariablesProvider, navigatorProvider, errorCollectorProvider);
  }

  public static Presenter newInstance(ViewModel viewModel, DivBinder divBinder,
      h7.a_2<ViewCache> viewCacheProvider, ExpressionResolver expressionResolver,
      DivComponent divComponent, DivActionBinder divActionBinder, DivVariables divVariables,
      Navigator navigator, ErrorCollector errorCollector) {
    return new Presenter(viewModel, divBinder, viewCacheProvider, expressionResolver, divComponent, divActionBinder, divVariables, navigator, errorCollector);
  }
}
