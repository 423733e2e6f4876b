/*
 * Immutable bundle of a View, the TabsView that holds it, a Lifecycle scope and an ActionHandler.
 * The constructor stores each reference as given, with no null checks.
 */
package binding;

import actions.PagerAdapter;

import android.view.View;

import core.ActionHandler;

import model.Lifecycle;

public final class ViewHolderArgs implements PagerAdapter.Listener {
    public final View view;
    public final TabsView holder;
    public final Lifecycle scope;
    public final ActionHandler actionHandler;

    public ViewHolderArgs(View view, TabsView holder, Lifecycle scope, ActionHandler actionHandler) {
        this.view = view;
        this.holder = holder;
        this.scope = scope;
        this.actionHandler = actionHandler;
    }
}
