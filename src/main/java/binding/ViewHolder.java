/*
 * Holds the shared ViewModel, a view-factory context, a ViewBinding and an ErrorCollector. It also
 * keeps two Providers, for DivBinder and ViewCache, so neither is obtained when the holder is
 * built: each get() asks the injector at the point of use. This lets a ViewHolder exist before a
 * binder or cache can be made.
 */
package binding;

import core.DivBinder;
import core.ViewCache;
import factory.ErrorCollector;
import javax.inject.Provider;
import widget.ViewBinding;
import widget.ViewFactoryContext;

/** Built by its Dagger factory; holds what it is given. */
public class ViewHolder {
    public final ViewModel viewModel;
    public final Provider<DivBinder> divBinderProvider;
    public final ViewFactoryContext viewFactoryContext;
    public final ViewBinding viewBinding;
    public final Provider<ViewCache> viewCacheProvider;
    public final ErrorCollector errorCollector;

    public ViewHolder(ViewModel viewModel, Provider<DivBinder> divBinderProvider, ViewFactoryContext viewFactoryContext, ViewBinding viewBinding, Provider<ViewCache> viewCacheProvider, ErrorCollector errorCollector) {
        this.viewModel = viewModel;
        this.divBinderProvider = divBinderProvider;
        this.viewFactoryContext = viewFactoryContext;
        this.viewBinding = viewBinding;
        this.viewCacheProvider = viewCacheProvider;
        this.errorCollector = errorCollector;
    }
}
