/*
 * Holds two booleans and a Dagger Lazy of the DivConfiguration. The Lazy builds the configuration
 * on its first get() and returns that same instance afterwards.
 */
package binding;

import config.DivConfiguration;
import dagger.Lazy;

/** Built by its Dagger factory; holds what it is given. */
public class ViewBinder {
    public final Lazy<DivConfiguration> configuration;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public ViewBinder(Lazy<DivConfiguration> configuration, boolean firstFlag, boolean secondFlag) {
        this.configuration = configuration;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
