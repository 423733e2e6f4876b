/*
 * Creates ViewModel objects from a variable store, a resource loader, an image loader, a Scope and
 * a state holder. get resolves all five providers in that order and passes the results to
 * newInstance. No value is kept between calls, so each get returns a new ViewModel.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import core.StateHolder;

import dagger.internal.DaggerGenerated;

import images.ImageLoader;

import resources.ResourceLoader;

import variables.VariableStore;

@DaggerGenerated
public final class ModelFactory implements Factory<ViewModel> {
  private final Provider<VariableStore> variableStoreProvider;

  private final Provider<ResourceLoader> resourceLoaderProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<Scope> scopeProvider;

  private final Provider<StateHolder> stateHolderProvider;

  public ModelFactory(Provider<VariableStore> variableStoreProvider,
      Provider<ResourceLoader> resourceLoaderProvider, Provider<ImageLoader> imageLoaderProvider,
      Provider<Scope> scopeProvider, Provider<StateHolder> stateHolderProvider) {
    this.variableStoreProvider = variableStoreProvider;
    this.resourceLoaderProvider = resourceLoaderProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.scopeProvider = scopeProvider;
    this.stateHolderProvider = stateHolderProvider;
  }

  @Override
  public ViewModel get() {
    // Every factory in this package except this one, ScopeFactory, DivActionBinderFactory and
    // ViewBinderFactory takes a ViewModel provider. Since this get builds a new model each time,
    // how many ViewModels those objects share depends on how that provider is wired.
    return newInstance(variableStoreProvider.get(), resourceLoaderProvider.get(), imageLoaderProvider.get(), scopeProvider.get(), stateHolderProvider.get());
  }

  public static ModelFactory create(Provider<VariableStore> variableStoreProvider,
      Provider<ResourceLoader> resourceLoaderProvider, Provider<ImageLoader> imageLoaderProvider,
      Provider<Scope> scopeProvider, Provider<StateHolder> stateHolderProvider) {
    return new ModelFactory(variableStoreProvider, resourceLoaderProvider, imageLoaderProvider, scopeProvider, stateHolderProvider);
  }

  public static ViewModel newInstance(VariableStore variableStore,
      ResourceLoader resourceLoader, ImageLoader imageLoader, Scope scope,
      StateHolder stateHolder) {
    return new ViewModel(variableStore, resourceLoader, imageLoader, scope, stateHolder);
  }
}
