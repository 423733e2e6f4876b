/*
 * Holds the shared ViewModel, a VariableStore and a ViewLocator in public final fields. These
 * match PagerView field for field and never change after construction.
 */
package binding;

import core.ViewLocator;
import variables.VariableStore;

/** Built by its Dagger factory; holds what it is given. */
public class SheetView {
    public final ViewModel viewModel;
    public final VariableStore variableStore;
    public final ViewLocator viewLocator;

    public SheetView(ViewModel viewModel, VariableStore variableStore, ViewLocator viewLocator) {
        this.viewModel = viewModel;
        this.variableStore = variableStore;
        this.viewLocator = viewLocator;
    }
}
