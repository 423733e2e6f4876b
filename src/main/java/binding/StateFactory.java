package binding;

import core.ErrorReporter;

import dagger.internal.DaggerGenerated;

import variables.VariableStore;

@DaggerGenerated
public final class StateFactory implements e7.c_2<State> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<ErrorReporter> errorReporterProvider;

  private final h7.a_2<VariableStore> variableStoreProvider;

  private final h7.a_2<Boolean> flagProvider;

  public StateFactory(h7.a_2<ViewModel> viewModelProvider,
                      h7.a_2<ErrorReporter> errorReporterProvider,
                      h7.a_2<VariableStore> variableStoreProvider, h7.a_2<Boolean> flagProvider) {
    this.viewModelProvider = viewModelProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.variableStoreProvider = variableStoreProvider;
    this.flagProvider = flagProvider;
  }

  @Override
  public State get() {
    // The flag is unboxed, so a null Boolean from its provider throws a NullPointerException.
    return newInstance(viewModelProvider.get(), errorReporterProvider.get(), variableStoreProvider.get(), flagProvider.get().booleanValue());
  }

  public static StateFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<ErrorReporter> errorReporterProvider,
      h7.a_2<VariableStore> variableStoreProvider, h7.a_2<Boolean> flagProvider) {
    return new StateFactory(viewModelProvider, errorReporterProvider, variableStoreProvider, flagProvider);
  }

  public static State newInstance(ViewModel viewModel, ErrorReporter errorReporter,
      VariableStore variableStore, boolean flag) {
    return new State(viewModel, errorReporter, variableStore, flag);
  }
}
