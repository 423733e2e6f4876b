/*
 * Produces DataBinder objects from a ViewModel, variables, an expression evaluator, a context
 * cache, an error collector and a boolean flag. Each get resolves the six providers left to right
 * and passes the values to newInstance, which forwards them unchanged to the DataBinder
 * constructor. Nothing is cached, so each call builds a new binder.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import actions.DivVariables;

import dagger.internal.DaggerGenerated;

import evaluation.ExpressionEvaluator;

import factory.ErrorCollector;

import store.ContextCache;

@DaggerGenerated
public final class DataFactory implements Factory<DataBinder> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<DivVariables> divVariablesProvider;

  private final Provider<ExpressionEvaluator> expressionEvaluatorProvider;

  private final Provider<ContextCache> contextCacheProvider;

  private final Provider<ErrorCollector> errorCollectorProvider;

  /**
   * Supplies the flag as a boxed Boolean. It is read afresh on each get, so a provider whose value
   * changes affects only binders built afterwards.
   */
  private final Provider<Boolean> flagProvider;

  public DataFactory(Provider<ViewModel> viewModelProvider,
      Provider<DivVariables> divVariablesProvider,
      Provider<ExpressionEvaluator> expressionEvaluatorProvider,
      Provider<ContextCache> contextCacheProvider,
      Provider<ErrorCollector> errorCollectorProvider, Provider<Boolean> flagProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divVariablesProvider = divVariablesProvider;
    this.expressionEvaluatorProvider = expressionEvaluatorProvider;
    this.contextCacheProvider = contextCacheProvider;
    this.errorCollectorProvider = errorCollectorProvider;
    this.flagProvider = flagProvider;
  }

  @Override
  public DataBinder get() {
    // booleanValue unboxes the flag here. If the flag provider returns null, this throws
    // NullPointerException before any DataBinder is built, but after the five earlier providers
    // have already been called.
    return newInstance(viewModelProvider.get(), divVariablesProvider.get(), expressionEvaluatorProvider.get(), contextCacheProvider.get(), errorCollectorProvider.get(), flagProvider.get().booleanValue());
  }

  public static DataFactory create(Provider<ViewModel> viewModelProvider,
      Provider<DivVariables> divVariablesProvider,
      Provider<ExpressionEvaluator> expressionEvaluatorProvider,
      Provider<ContextCache> contextCacheProvider,
      Provider<ErrorCollector> errorCollectorProvider, Provider<Boolean> flagProvider) {
    return new DataFactory(viewModelProvider, divVariablesProvider, expressionEvaluatorProvider, contextCacheProvider, errorCollectorProvider, flagProvider);
  }

  public static DataBinder newInstance(ViewModel viewModel, DivVariables divVariables,
      ExpressionEvaluator expressionEvaluator, ContextCache contextCache,
      ErrorCollector errorCollector, boolean flag) {
    return new DataBinder(viewModel, divVariables, expressionEvaluator, contextCache, errorCollector, flag);
  }
}
