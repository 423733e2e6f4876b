/*
 * Bundles nine collaborators as public final fields, assigned once in the constructor and never
 * changed here: a reporter binding, storage, parsing factory, parser, action binder, view factory,
 * state, settings holder and a Context. No method here reads them, so users take the fields
 * directly.
 */
package div;

import android.content.Context;
import binding.ReportBinding;
import com.yandex.div.core.view2.divs.DivActionBinder;
import divparser.DivParser;
import parser.ParsingFactory;
import settings.SettingsHolder;
import state.DivState;
import state.DivStorage;
import view.ViewFactory;

/** Built by its Dagger factory; holds what it is given. */
public class ReportConfigResponse {
    public final ReportBinding divReporter;
    public final DivStorage divStorage;
    public final ParsingFactory parsingFactory;
    public final DivParser divParser;
    public final DivActionBinder actionBinder;
    public final ViewFactory viewFactory;
    public final DivState divState;
    public final SettingsHolder settingsHolder;
    public final Context context;

    /**
     * Stores each argument as given, with no null checks, so a null argument stays null in its
     * field.
     */
    public ReportConfigResponse(ReportBinding divReporter, DivStorage divStorage, ParsingFactory parsingFactory, DivParser divParser, DivActionBinder actionBinder, ViewFactory viewFactory, DivState divState, SettingsHolder settingsHolder, Context context) {
        this.divReporter = divReporter;
        this.divStorage = divStorage;
        this.parsingFactory = parsingFactory;
        this.divParser = divParser;
        this.actionBinder = actionBinder;
        this.viewFactory = viewFactory;
        this.divState = divState;
        this.settingsHolder = settingsHolder;
        this.context = context;
    }
}
