package binding;

import actions.ActionLogger;
import actions.DivVariables;

import com.yandex.div.core.view2.divs.DivActionBinder;

import dagger.internal.DaggerGenerated;

@DaggerGenerated
public final class DivActionBinderFactory implements e7.c_2<DivActionBinder> {
  private final h7.a_2<ActionLogger> actionLoggerProvider;

  private final h7.a_2<DivVariables> divVariablesProvider;

  private final h7.a_2<ViewBinder> viewBinderProvider;

  private final h7.a_2<Boolean> firstFlagProvider;

  private final h7.a_2<Boolean> secondFlagProvider;

  private final h7.a_2<Boolean> thirdFlagProvider;

  public DivActionBinderFactory(h7.a_2<ActionLogger> actionLoggerProvider,
      h7.a_2<DivVariables> divVariablesProvider, h7.a_2<ViewBinder> viewBinderProvider,
      h7.a_2<Boolean> firstFlagProvider, h7.a_2<Boolean> secondFlagProvider,
      h7.a_2<Boolean> thirdFlagProvider) {
    this.actionLoggerProvider = actionLoggerProvider;
    this.divVariablesProvider = divVariablesProvider;
    this.viewBinderProvider = viewBinderProvider;
    this.firstFlagProvider = firstFlagProvider;
    this.secondFlagProvider = secondFlagProvider;
    this.thirdFlagProvider = thirdFlagProvider;
  }

  @Override
  public DivActionBinder get() {
    // The three Booleans are unboxed, so a provider returning null throws a NullPointerException.
    // The flags must be kept in the same order as the constructor parameters, since they share one
    // type and a swap would still compile.
    return newInstance(actionLoggerProvider.get(), divVariablesProvider.get(), viewBinderProvider.get(), firstFlagProvider.get().booleanValue(), secondFlagProvider.get().booleanValue(), thirdFlagProvider.get().booleanValue());
  }

  public static DivActionBinderFactory create(h7.a_2<ActionLogger> actionLoggerProvider,
      h7.a_2<DivVariables> divVariablesProvider, h7.a_2<ViewBinder> viewBinderProvider,
      h7.a_2<Boolean> firstFlagProvider, h7.a_2<Boolean> secondFlagProvider,
      h7.a_2<Boolean> thirdFlagProvider) {
    return new DivActionBinderFactory(actionLoggerProvider, divVariablesProvider, viewBinderProvider, firstFlagProvider, secondFlagProvider, thirdFlagProvider);
  }

  public static DivActionBinder newInstance(ActionLogger actionLogger,
                                            DivVariables divVariables, ViewBinder viewBinder,
                                            boolean firstFlag, boolean secondFlag,
                                            boolean thirdFlag) {
    return new DivActionBinder(actionLogger, divVariables, viewBinder, firstFlag, secondFlag, thirdFlag);
  }
}
