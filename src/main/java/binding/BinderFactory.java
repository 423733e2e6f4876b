/*
 * Creates Binder instances from a ViewModel, an ErrorReporter and a BindingStore. get resolves all
 * three providers in that order on each call and passes the results to newInstance, so no instance
 * is cached here.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.ErrorReporter;

import dagger.internal.DaggerGenerated;

import store.BindingStore;

@DaggerGenerated
public final class BinderFactory implements Factory<Binder> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<ErrorReporter> errorReporterProvider;

  private final Provider<BindingStore> bindingStoreProvider;

  public BinderFactory(Provider<ViewModel> viewModelProvider,
      Provider<ErrorReporter> errorReporterProvider,
      Provider<BindingStore> bindingStoreProvider) {
    this.viewModelProvider = viewModelProvider;
    this.errorReporterProvider = errorReporterProvider;
    this.bindingStoreProvider = bindingStoreProvider;
  }

  @Override
  public Binder get() {
    return newInstance(viewModelProvider.get(), errorReporterProvider.get(), bindingStoreProvider.get());
  }

  /**
   * Static wrapper around the constructor that neither caches nor checks the providers, so a null
   * provider only fails later, when get dereferences it.
   */
  public static BinderFactory create(Provider<ViewModel> viewModelProvider,
      Provider<ErrorReporter> errorReporterProvider,
      Provider<BindingStore> bindingStoreProvider) {
    return new BinderFactory(viewModelProvider, errorReporterProvider, bindingStoreProvider);
  }

  public static Binder newInstance(ViewModel viewModel, ErrorReporter errorReporter,
      BindingStore bindingStore) {
    return new Binder(viewModel, errorReporter, bindingStore);
  }
}
