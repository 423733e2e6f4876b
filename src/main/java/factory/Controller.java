/*
 * Holds a Source, a boolean flag and Settings as public final fields, fixed at construction.
 */
package factory;

import settings.Settings;

/** Built by its Dagger factory; holds what it is given. */
public class Controller {
    public final Source source;
    public final boolean flag;
    public final Settings settings;

    public Controller(Source source, boolean flag, Settings settings) {
        this.source = source;
        this.flag = flag;
        this.settings = settings;
    }
}
