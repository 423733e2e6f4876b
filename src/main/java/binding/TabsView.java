/*
 * Holds the shared ViewModel with the pager adapter, the tab adapter and an ImageLoader that
 * tabbed content uses. All are public final fields set once, and this ImageLoader is a separate
 * reference from the one ViewModel carries.
 */
package binding;

import actions.PagerAdapter;
import actions.TabAdapter;
import images.ImageLoader;

/** Built by its Dagger factory; holds what it is given. */
public class TabsView {
    public final ViewModel viewModel;
    public final PagerAdapter pagerAdapter;
    public final TabAdapter tabAdapter;
    public final ImageLoader imageLoader;

    public TabsView(ViewModel viewModel, PagerAdapter pagerAdapter, TabAdapter tabAdapter, ImageLoader imageLoader) {
        this.viewModel = viewModel;
        this.pagerAdapter = pagerAdapter;
        this.tabAdapter = tabAdapter;
        this.imageLoader = imageLoader;
    }
}
