/*
 * Builds DivActionBinder objects from an action logger, variables, a ViewBinder and three boolean
 * flags. get calls the six providers in parameter order, unboxes the three Boolean values, and
 * hands everything to newInstance, which calls the DivActionBinder constructor directly.
 */
package binding;

import javax.inject.Provider;
import dagger.internal.Factory;

import actions.ActionLogger;
import actions.DivVariables;

import com.yandex.div.core.view2.divs.DivActionBinder;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class DivActionBinderFactory implements Factory<DivActionBinder> {
  private final Provider<ActionLogger> actionLoggerProvider;

  private final Provider<DivVariables> divVariablesProvider;

  private final Provider<ViewBinder> viewBinderProvider;

  /**
   * The three flag providers are told apart only by position. First, second and third must be
   * wired in the order the DivActionBinder constructor expects, because swapping two of them still
   * compiles.
   */
  private final Provider<Boolean> firstFlagProvider;

  private final Provider<Boolean> secondFlagProvider;

  private final Provider<Boolean> thirdFlagProvider;

  public DivActionBinderFactory(Provider<ActionLogger> actionLoggerProvider,
      Provider<DivVariables> divVariablesProvider, Provider<ViewBinder> viewBinderProvider,
      Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider,
      Provider<Boolean> thirdFlagProvider) {
    this.actionLoggerProvider = actionLoggerProvider;
    this.divVariablesProvider = divVariablesProvider;
    this.viewBinderProvider = viewBinderProvider;
    this.firstFlagProvider = firstFlagProvider;
    this.secondFlagProvider = secondFlagProvider;
    this.thirdFlagProvider = thirdFlagProvider;
  }

  @Override
  public DivActionBinder get() {
    // Each flag is unboxed with booleanValue, so a provider returning null throws
    // NullPointerException. Because arguments are evaluated left to right, the logger, variables
    // and ViewBinder providers have already run by then.
    return newInstance(actionLoggerProvider.get(), divVariablesProvider.get(), viewBinderProvider.get(), firstFlagProvider.get().booleanValue(), secondFlagProvider.get().booleanValue(), thirdFlagProvider.get().booleanValue());
  }

  public static DivActionBinderFactory create(Provider<ActionLogger> actionLoggerProvider,
      Provider<DivVariables> divVariablesProvider, Provider<ViewBinder> viewBinderProvider,
      Provider<Boolean> firstFlagProvider, Provider<Boolean> secondFlagProvider,
      Provider<Boolean> thirdFlagProvider) {
    return new DivActionBinderFactory(actionLoggerProvider, divVariablesProvider, viewBinderProvider, firstFlagProvider, secondFlagProvider, thirdFlagProvider);
  }

  public static DivActionBinder newInstance(ActionLogger actionLogger,
                                            DivVariables divVariables, ViewBinder viewBinder,
                                            boolean firstFlag, boolean secondFlag,
                                            boolean thirdFlag) {
    return new DivActionBinder(actionLogger, divVariables, viewBinder, firstFlag, secondFlag, thirdFlag);
  }
}
