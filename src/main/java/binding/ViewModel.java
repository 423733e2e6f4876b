/*
 * The shared object that most classes in this package take as their first constructor argument. It
 * bundles the variable store, resource loader, image loader, StateHolder and a Scope, and through
 * the Scope it also reaches the action binder.
 */
package binding;

import core.StateHolder;
import images.ImageLoader;
import resources.ResourceLoader;
import variables.VariableStore;

/** Built by its Dagger factory; holds what it is given. */
public class ViewModel {
    public final VariableStore variableStore;
    public final ResourceLoader resourceLoader;
    public final ImageLoader imageLoader;
    public final Scope scope;
    public final StateHolder stateHolder;

    public ViewModel(VariableStore variableStore, ResourceLoader resourceLoader, ImageLoader imageLoader, Scope scope, StateHolder stateHolder) {
        this.variableStore = variableStore;
        this.resourceLoader = resourceLoader;
        this.imageLoader = imageLoader;
        this.scope = scope;
        this.stateHolder = stateHolder;
    }
}
