/*
 * Holds only the shared ViewModel, set once by the constructor.
 */
package binding;

/** Built by its Dagger factory; holds what it is given. */
public class ContextHolder {
    public final ViewModel viewModel;

    public ContextHolder(ViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
