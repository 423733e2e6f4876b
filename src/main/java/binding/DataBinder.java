/*
 * Groups what a data-binding step uses: the shared ViewModel, the div variables, an expression
 * evaluator, a context cache and an error collector. All are public final fields fixed at
 * construction.
 */
package binding;

import actions.DivVariables;
import evaluation.ExpressionEvaluator;
import factory.ErrorCollector;
import store.ContextCache;

/** Built by its Dagger factory; holds what it is given. */
public class DataBinder {
    public final ViewModel viewModel;
    public final DivVariables divVariables;
    public final ExpressionEvaluator expressionEvaluator;
    public final ContextCache contextCache;
    public final ErrorCollector errorCollector;
    /**
     * The boolean is stored exactly as the factory passes it, and nothing in this class reads or
     * changes it.
     */
    public final boolean flag;

    public DataBinder(ViewModel viewModel, DivVariables divVariables, ExpressionEvaluator expressionEvaluator, ContextCache contextCache, ErrorCollector errorCollector, boolean flag) {
        this.viewModel = viewModel;
        this.divVariables = divVariables;
        this.expressionEvaluator = expressionEvaluator;
        this.contextCache = contextCache;
        this.errorCollector = errorCollector;
        this.flag = flag;
    }
}
