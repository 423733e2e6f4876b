package binding;

import com.yandex.div.core.view2.divs.DivActionBinder;

import core.DivBinder;
import core.ViewCache;

import dagger.internal.DaggerGenerated;

import widget.ViewBinding;

@DaggerGenerated
public final class ActionBinderFactory implements e7.c_2<ActionBinder> {
  private final h7.a_2<ViewModel> viewModelProvider;

  private final h7.a_2<DivBinder> divBinderProvider;

  private final h7.a_2<ViewCache> viewCacheProvider;

  private final h7.a_2<ViewBinding> viewBindingProvider;

  private final h7.a_2<DivActionBinder> divActionBinderProvider;

  public ActionBinderFactory(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ViewBinding> viewBindingProvider,
      h7.a_2<DivActionBinder> divActionBinderProvider) {
    this.viewModelProvider = viewModelProvider;
    this.divBinderProvider = divBinderProvider;
    this.viewCacheProvider = viewCacheProvider;
    this.viewBindingProvider = viewBindingProvider;
    this.divActionBinderProvider = divActionBinderProvider;
  }

  @Override
  public ActionBinder get() {
    // The other dependencies are fetched eagerly here, but viewCacheProvider is handed over
    // unresolved, which defers creating the cache and allows a fresh lookup later.
    return newInstance(viewModelProvider.get(), divBinderProvider.get(), viewCacheProvider, viewBindingProvider.get(), divActionBinderProvider.get());
  }

  public static ActionBinderFactory create(h7.a_2<ViewModel> viewModelProvider,
      h7.a_2<DivBinder> divBinderProvider, h7.a_2<ViewCache> viewCacheProvider,
      h7.a_2<ViewBinding> viewBindingProvider,
      h7.a_2<DivActionBinder> divActionBinderProvider) {
    return new ActionBinderFactory(viewModelProvider, divBinderProvider, viewCacheProvider, viewBindingProvider, divActionBinderProvider);
  }

  public static ActionBinder newInstance(ViewModel viewModel, DivBinder divBinder,
                                         h7.a_2<ViewCache> viewCacheProvider, ViewBinding viewBinding,
      DivActionBinder divActionBinder) {
    return new ActionBinder(viewModel, divBinder, viewCacheProvider, viewBinding, divActionBinder);
  }
}
