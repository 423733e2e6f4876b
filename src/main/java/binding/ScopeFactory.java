package binding;

import com.yandex.div.core.view2.divs.DivActionBinder;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ScopeFactory implements e7.c_2<Scope> {
  private final h7.a_2<DivActionBinder> divActionBinderProvider;

  public ScopeFactory(h7.a_2<DivActionBinder> divActionBinderProvider) {
    this.divActionBinderProvider = divActionBinderProvider;
  }

  @Override
  public Scope get() {
    // Whether the binder is shared across scopes is up to the provider's scoping.
    return newInstance(divActionBinderProvider.get());
  }

  public static ScopeFactory create(h7.a_2<DivActionBinder> divActionBinderProvider) {
    return new ScopeFactory(divActionBinderProvider);
  }

  public static Scope newInstance(DivActionBinder divActionBinder) {
    return new Scope(divActionBinder);
  }
}
