package binding;

import core.ErrorReporter;

import dagger.internal.DaggerGenerated;

import store.BindingStore;

@DaggerGenerated
public final class BinderFactory implements e7.c_2<Binder> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<ErrorReporter> errorReporterProvider;

  private final h7.a_2<BindingStore> bindingStoreProvider;

  public BinderFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<ErrorReporter> errorReporterProvider,
      h7.a_2<BindingStore> bindingStoreProvider) {
    this.viewModelProvider = viewModelProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.bindingStoreProvider = bindingStoreProvider;
  }

  @Override
  public Binder get() {
    // All three dependencies are fetched at once on each call, in constructor order.
    return newInstance(viewModelProvider.get(), errorReporterProvider.get(), bindingStoreProvider.get());
  }

  public static BinderFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<ErrorReporter> errorReporterProvider,
      h7.a_2<BindingStore> bindingStoreProvider) {
    return new BinderFactory(viewModelProvider, errorReporterProvider, bindingStoreProvider);
  }

  public static Binder newInstance(ViewModel viewModel, ErrorReporter errorReporter,
      BindingStore bindingStore) {
    return new Binder(viewModel, errorReporter, bindingStore);
  }
}
