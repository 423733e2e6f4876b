/*
 * Gathers what presenting a div needs: the shared ViewModel, the div binder, the expression
 * resolver, the DivComponent, the action binder, the div variables, the navigator and the error
 * collector. Every field is final and set once by the constructor. The ViewCache is the one
 * deferred dependency: it is held as a Provider, so each get() asks the injector at the moment of
 * use. That means the cache need not exist when a Presenter is built, and code that calls get()
 * twice may or may not see the same instance, depending on how the injector scopes it.
 */
package binding;

import actions.DivVariables;
import com.yandex.div.core.view2.divs.DivActionBinder;
import core.DivBinder;
import core.Navigator;
import core.ViewCache;
import di.DivComponent;
import expressions.ExpressionResolver;
import factory.ErrorCollector;
import javax.inject.Provider;

/** Built by its Dagger factory; holds what it is given. */
public class Presenter {
    public final ViewModel viewModel;
    public final DivBinder divBinder;
    public final Provider<ViewCache> viewCacheProvider;
    public final ExpressionResolver expressionResolver;
    public final DivComponent divComponent;
    public final DivActionBinder divActionBinder;
    public final DivVariables divVariables;
    public final Navigator navigator;
    public final ErrorCollector errorCollector;

    public Presenter(ViewModel viewModel, DivBinder divBinder, Provider<ViewCache> viewCacheProvider, ExpressionResolver expressionResolver, DivComponent divComponent, DivActionBinder divActionBinder, DivVariables divVariables, Navigator navigator, ErrorCollector errorCollector) {
        this.viewModel = viewModel;
        this.divBinder = divBinder;
        this.viewCacheProvider = viewCacheProvider;
        this.expressionResolver = expressionResolver;
        this.divComponent = divComponent;
        this.divActionBinder = divActionBinder;
        this.divVariables = divVariables;
        this.navigator = navigator;
        this.errorCollector = errorCollector;
    }
}
