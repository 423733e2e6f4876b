/*
 * Keeps the shared ViewModel together with an ErrorReporter and a BindingStore in public final
 * fields. The constructor sets these once, and the class has no behaviour of its own.
 */
package binding;

import core.ErrorReporter;
import store.BindingStore;

/** Built by its Dagger factory; holds what it is given. */
public class Binder {
    public final ViewModel viewModel;
    public final ErrorReporter errorReporter;
    public final BindingStore bindingStore;

    public Binder(ViewModel viewModel, ErrorReporter errorReporter, BindingStore bindingStore) {
        this.viewModel = viewModel;
        this.errorReporter = errorReporter;
        this.bindingStore = bindingStore;
    }
}
