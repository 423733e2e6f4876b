/*
 * Creates TabsView objects from a ViewModel, a pager adapter, a tab adapter and an image loader.
 * get resolves all four providers in that order on each call and passes them to newInstance, which
 * builds a new TabsView. ViewHolderArgs in this package carries a TabsView as its holder field.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import actions.PagerAdapter;
import actions.TabAdapter;

import dagger.internal.DaggerGenerated;

import images.ImageLoader;

@DaggerGenerated
public final class TabFactory implements Factory<TabsView> {
  private final Provider<ViewModel> viewModelProvider;

  private final Provider<PagerAdapter> pagerAdapterProvider;

  private final Provider<TabAdapter> tabAdapterProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  public TabFactory(Provider<ViewModel> viewModelProvider,
                    Provider<PagerAdapter> pagerAdapterProvider,
                    Provider<TabAdapter> tabAdapterProvider, Provider<ImageLoader> imageLoaderProvider) {
    this.viewModelProvider = viewModelProvider;
    this.pagerAdapterProvider = pagerAdapterProvider;
    this.tabAdapterProvider = tabAdapterProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public TabsView get() {
    // All four dependencies are resolved here, unlike factories that pass a ViewCache provider
    // through, so TabsView receives finished objects and cannot put off their creation.
    return newInstance(viewModelProvider.get(), pagerAdapterProvider.get(), tabAdapterProvider.get(), imageLoaderProvider.get());
  }

  public static TabFactory create(Provider<ViewModel> viewModelProvider,
                                  Provider<PagerAdapter> pagerAdapterProvider,
      Provider<TabAdapter> tabAdapterProvider, Provider<ImageLoader> imageLoaderProvider) {
    return new TabFactory(viewModelProvider, pagerAdapterProvider, tabAdapterProvider, imageLoaderProvider);
  }

  public static TabsView newInstance(ViewModel viewModel, PagerAdapter pagerAdapter,
      TabAdapter tabAdapter, ImageLoader imageLoader) {
    return new TabsView(viewModel, pagerAdapter, tabAdapter, imageLoader);
  }
}
