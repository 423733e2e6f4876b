/*
 * Produces State objects from a ViewModel, an ErrorReporter, a VariableStore and a boolean flag.
 * get resolves the providers in that order, unboxes the flag, and passes all four values to
 * newInstance, which calls the State constructor; nothing is cached between calls.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.ErrorReporter;

import dagger.internal.DaggerGenerated;

import variables.VariableStore;

@DaggerGenerated
public final class StateFactory implements Factory<State> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  private final Provider<VariableStore> variableStoreProvider;

  private final Provider<Boolean> flagProvider;

  public StateFactory(Provider<ViewModel> viewModelProvider,
                      Provider<ErrorReporter> errorReporterProvider,
                      Provider<VariableStore> variableStoreProvider, Provider<Boolean> flagProvider) {
    this.viewModelProvider = viewModelProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.variableStoreProvider = variableStoreProvider;
    this.flagProvider = flagProvider;
  }

  @Override
  public State get() {
    // booleanValue throws NullPointerException if the flag provider yields null. By then the
    // ViewModel, ErrorReporter and VariableStore providers have already been called, because Java
    // evaluates arguments left to right.
    return newInstance(viewModelProvider.get(), errorReporterProvider.get(), variableStoreProvider.get(), flagProvider.get().booleanValue());
  }

  public static StateFactory create(Provider<ViewModel> viewModelProvider,
      Provider<ErrorReporter> errorReporterProvider,
      Provider<VariableStore> variableStoreProvider, Provider<Boolean> flagProvider) {
    return new StateFactory(viewModelProvider, errorReporterProvider, variableStoreProvider, flagProvider);
  }

  public static State newInstance(ViewModel viewModel, ErrorReporter errorReporter,
      VariableStore variableStore, boolean flag) {
    return new State(viewModel, errorReporter, variableStore, flag);
  }
}
