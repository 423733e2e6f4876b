/*
 * Holds the shared ViewModel, an ErrorReporter, a VariableStore and a boolean flag. Each is set
 * once by the constructor, and the flag is stored as given and not interpreted here.
 */
package binding;

import core.ErrorReporter;
import variables.VariableStore;

/** Built by its Dagger factory; holds what it is given. */
public class State {
    public final ViewModel viewModel;
    public final ErrorReporter errorReporter;
    public final VariableStore variableStore;
    public final boolean flag;

    public State(ViewModel viewModel, ErrorReporter errorReporter, VariableStore variableStore, boolean flag) {
        this.viewModel = viewModel;
        this.errorReporter = errorReporter;
        this.variableStore = variableStore;
        this.flag = flag;
    }
}
