/*
 * Stores five collaborators in public final fields. The ViewCache comes through a Provider, so an
 * instance is fetched from it when get is called rather than fixed at construction.
 */
package binding;

import com.yandex.div.core.view2.divs.DivActionBinder;
import core.DivBinder;
import core.ViewCache;
import javax.inject.Provider;
import widget.ViewBinding;

/** Built by its Dagger factory; holds what it is given. */
public class ActionBinder {
    public final ViewModel viewModel;
    public final DivBinder divBinder;
    public final Provider<ViewCache> viewCacheProvider;
    public final ViewBinding viewBinding;
    public final DivActionBinder divActionBinder;

    public ActionBinder(ViewModel viewModel, DivBinder divBinder, Provider<ViewCache> viewCacheProvider, ViewBinding viewBinding, DivActionBinder divActionBinder) {
        this.viewModel = viewModel;
        this.divBinder = divBinder;
        this.viewCacheProvider = viewCacheProvider;
        this.viewBinding = viewBinding;
        this.divActionBinder = divActionBinder;
    }
}
