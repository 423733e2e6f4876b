/*
 * Holds the shared ViewModel, a view-factory context and a ViewBinding. The ViewCache is kept as a
 * Provider, so an instance is asked for on each get() call and is not fetched at construction.
 */
package binding;

import core.ViewCache;
import javax.inject.Provider;
import widget.ViewBinding;
import widget.ViewFactoryContext;

/** Built by its Dagger factory; holds what it is given. */
public class PanelView {
    public final ViewModel viewModel;
    public final ViewFactoryContext viewFactoryContext;
    public final ViewBinding viewBinding;
    public final Provider<ViewCache> viewCacheProvider;

    public PanelView(ViewModel viewModel, ViewFactoryContext viewFactoryContext, ViewBinding viewBinding, Provider<ViewCache> viewCacheProvider) {
        this.viewModel = viewModel;
        this.viewFactoryContext = viewFactoryContext;
        this.viewBinding = viewBinding;
        this.viewCacheProvider = viewCacheProvider;
    }
}
