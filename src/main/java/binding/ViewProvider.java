/*
 * Holds only the shared ViewModel, set once by the constructor.
 */
package binding;

/** Built by its Dagger factory; holds what it is given. */
public class ViewProvider {
    public final ViewModel viewModel;

    public ViewProvider(ViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
