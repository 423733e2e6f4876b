/*
 * Creates Scope objects from a DivActionBinder: get resolves the provider and passes the binder to
 * newInstance, which constructs the Scope.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import com.yandex.div.core.view2.divs.DivActionBinder;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class ScopeFactory implements Factory<Scope> {
  private final Provider<DivActionBinder> divActionBinderProvider;

  public ScopeFactory(Provider<DivActionBinder> divActionBinderProvider) {
    this.divActionBinderProvider = divActionBinderProvider;
  }

  @Override
  public Scope get() {
    // The binder is resolved at call time rather than held, so each Scope gets whatever the
    // provider returns at that moment.
    return newInstance(divActionBinderProvider.get());
  }

  public static ScopeFactory create(Provider<DivActionBinder> divActionBinderProvider) {
    return new ScopeFactory(divActionBinderProvider);
  }

  public static Scope newInstance(DivActionBinder divActionBinder) {
    return new Scope(divActionBinder);
  }
}
