package binding;

import actions.DivVariables;

import dagger.internal.DaggerGenerated;

import evaluation.ExpressionEvaluator;

import factory.ErrorCollector;

import store.ContextCache;

@DaggerGenerated
public final class DataFactory implements e7.c_2<DataBinder> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<DivVariables> divVariablesProvider;

  private final h7.a_2<ExpressionEvaluator> expressionEvaluatorProvider;

  private final h7.a_2<ContextCache> contextCacheProvider;

  private final h7.a_2<ErrorCollector> errorCollectorProvider;

  private final h7.a_2<Boolean> flagProvider;

  public DataFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivVariables> divVariablesProvider,
      h7.a_2<ExpressionEvaluator> expressionEvaluatorProvider,
      h7.a_2<ContextCache> contextCacheProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider, h7.a_2<Boolean> flagProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divVariablesProvider = divVariablesProvider;
    this.expressionEvaluatorProvider = expressionEvaluatorProvider;
    this.contextCacheProvider = contextCacheProvider;
    this.errorCollectorProvider = errorCollectorProvider;
    this.flagProvider = flagProvider;
  }

  @Override
  public DataBinder get() {
    // Every dependency is fetched eagerly on each call, and the flag is unboxed, so a null Boolean
    // from its provider throws.
    return newInstance(viewModelProvider.get(), divVariablesProvider.get(), expressionEvaluatorProvider.get(), contextCacheProvider.get(), errorCollectorProvider.get(), flagProvider.get().booleanValue());
  }

  public static DataFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivVariables> divVariablesProvider,
      h7.a_2<ExpressionEvaluator> expressionEvaluatorProvider,
      h7.a_2<ContextCache> contextCacheProvider,
      h7.a_2<ErrorCollector> errorCollectorProvider, h7.a_2<Boolean> flagProvider) {
    return new DataFactory(viewModelProvider, divVariablesProvider, expressionEvaluatorProvider, contextCacheProvider, errorCollectorProvider, flagProvider);
  }

  public static DataBinder newInstance(ViewModel viewModel, DivVariables divVariables,
      ExpressionEvaluator expressionEvaluator, ContextCache contextCache,
      ErrorCollector errorCollector, boolean flag) {
    return new DataBinder(viewModel, divVariables, expressionEvaluator, contextCache, errorCollector, flag);
  }
}
