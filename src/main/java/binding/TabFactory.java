package binding;

import actions.PagerAdapter;
import actions.TabAdapter;

import dagger.internal.DaggerGenerated;

import images.ImageLoader;

@DaggerGenerated
public final class TabFactory implements e7.c_2<TabsView> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<PagerAdapter> pagerAdapterProvider;

  private final h7.a_2<TabAdapter> tabAdapterProvider;

  private final h7.a_2<ImageLoader> imageLoaderProvider;

  public TabFactory(h7.a_2<ViewModel> viewModelProvider,
                    h7.a_2<PagerAdapter> pagerAdapterProvider,
                    h7.a_2<TabAdapter> tabAdapterProvider, h7.a_2<ImageLoader> imageLoaderProvider) {
    this.viewModelProvider = viewModelProvider;
    this.pagerAdapterProvider = pagerAdapterProvider;
    this.tabAdapterProvider = tabAdapterProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public TabsView get() {
    // All four dependencies are fetched on each call, so adapter sharing depends on their
    // providers' scoping.
    return newInstance(viewModelProvider.get(), pagerAdapterProvider.get(), tabAdapterProvider.get(), imageLoaderProvider.get());
  }

  public static TabFactory create(h7.a_2<ViewModel> viewModelProvider,
                                  h7.a_2<PagerAdapter> pagerAdapterProvider,
      h7.a_2<TabAdapter> tabAdapterProvider, h7.a_2<ImageLoader> imageLoaderProvider) {
    return new TabFactory(viewModelProvider, pagerAdapterProvider, tabAdapterProvider, imageLoaderProvider);
  }

  public static TabsView newInstance(ViewModel viewModel, PagerAdapter pagerAdapter,
      TabAdapter tabAdapter, ImageLoader imageLoader) {
    return new TabsView(viewModel, pagerAdapter, tabAdapter, imageLoader);
  }
}
