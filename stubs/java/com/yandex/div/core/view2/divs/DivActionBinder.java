/*
 * Only stores its six constructor arguments in public final fields; it binds and runs no actions.
 */
package com.yandex.div.core.view2.divs;

import actions.ActionLogger;
import actions.DivVariables;
import binding.ViewBinder;

/** Stand-in for DivKit's DivActionBinder (its real constructor differs): holds what the factory gives it. */
public class DivActionBinder {
    public final ActionLogger actionLogger;
    public final DivVariables divVariables;
    public final ViewBinder viewBinder;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;

    public DivActionBinder(ActionLogger actionLogger, DivVariables divVariables, ViewBinder viewBinder, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        this.actionLogger = actionLogger;
        this.divVariables = divVariables;
        this.viewBinder = viewBinder;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
    }
}
