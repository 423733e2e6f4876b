/*
 * Wraps a single DivActionBinder. ViewModel reaches the action binder through its scope field.
 */
package binding;

import com.yandex.div.core.view2.divs.DivActionBinder;

/** Built by its Dagger factory; holds what it is given. */
public class Scope {
    public final DivActionBinder divActionBinder;

    public Scope(DivActionBinder divActionBinder) {
        this.divActionBinder = divActionBinder;
    }
}
