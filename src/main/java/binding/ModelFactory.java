package binding;

import core.StateHolder;

import dagger.internal.DaggerGenerated;

import images.ImageLoader;

import resources.ResourceLoader;

import variables.VariableStore;

@DaggerGenerated
public final class ModelFactory implements e7.c_2<ViewModel> {
  private final h7.a_2<VariableStore> variableStoreProvider;

  private final h7.a_2<ResourceLoader> resourceLoaderProvider;

  private final h7.a_2<ImageLoader> imageLoaderProvider;

  private final h7.a_2<Scope> scopeProvider;

  private final h7.a_2<StateHolder> stateHolderProvider;

  public ModelFactory(h7.a_2<VariableStore> variableStoreProvider,
      h7.a_2<ResourceLoader> resourceLoaderProvider, h7.a_2<ImageLoader> imageLoaderProvider,
      h7.a_2<Scope> scopeProvider, h7.a_2<StateHolder> stateHolderProvider) {
    this.variableStoreProvider = variableStoreProvider;
    this.resourceLoaderProvider = resourceLoaderProvider;
    this.imageLoaderProvider = imageLoaderProvider;
    this.scopeProvider = scopeProvider;
    this.stateHolderProvider = stateHolderProvider;
  }

  @Override
  public ViewModel get() {
    // Each get fetches all five dependencies, so whether the model is shared depends on how this
    // factory is scoped.
    return newInstance(variableStoreProvider.get(), resourceLoaderProvider.get(), imageLoaderProvider.get(), scopeProvider.get(), stateHolderProvider.get());
  }

  public static ModelFactory create(h7.a_2<VariableStore> variableStoreProvider,
      h7.a_2<ResourceLoader> resourceLoaderProvider, h7.a_2<ImageLoader> imageLoaderProvider,
      h7.a_2<Scope> scopeProvider, h7.a_2<StateHolder> stateHolderProvider) {
    return new ModelFactory(variableStoreProvider, resourceLoaderProvider, imageLoaderProvider, scopeProvider, stateHolderProvider);
  }

  public static ViewModel newInstance(VariableStore variableStore,
      ResourceLoader resourceLoader, ImageLoader imageLoader, Scope scope,
      StateHolder stateHolder) {
    return new ViewModel(variableStore, resourceLoader, imageLoader, scope, stateHolder);
  }
}
