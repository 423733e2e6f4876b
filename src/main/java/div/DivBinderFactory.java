/*
 * Builds ReportConfigResponse objects for dependency injection from nine providers covering
 * reporting, storage, parsing, action binding, views, state, settings and the Android context. The
 * providers are held until get() is called, which resolves each one and hands the values to
 * newInstance, the single place that calls the ReportConfigResponse constructor. The static create
 * method only wraps the constructor with the same arguments.
 */
package div;

import settings.SettingsHolder;
import parser.ParsingFactory;

import android.content.Context;

import binding.ReportBinding;

import com.yandex.div.core.view2.divs.DivActionBinder;

import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

import dagger.internal.Factory;

import divparser.DivParser;

import state.DivState;
import state.DivStorage;

import view.ViewFactory;

@DaggerGenerated
public final class DivBinderFactory implements Factory<ReportConfigResponse> {

    /**
     * Each dependency is held as a Provider rather than a value, so building this factory fetches
     * nothing; resolution waits until get().
     */
    private final Provider<ReportBinding> reportProvider;

    private final Provider<DivStorage> storageProvider;

    private final Provider<ParsingFactory> parserProvider;

    private final Provider<DivParser> divParserProvider;

    private final Provider<DivActionBinder> actionBinderProvider;

    private final Provider<ViewFactory> viewProvider;

    private final Provider<DivState> stateProvider;

    private final Provider<SettingsHolder> settingsProvider;

    private final Provider<Context> contextProvider;

    public DivBinderFactory(
            Provider<ReportBinding> report,
            Provider<DivStorage> storage,
            Provider<ParsingFactory> parser,
            Provider<DivParser> divParser,
            Provider<DivActionBinder> actionBinder,
            Provider<ViewFactory> view,
            Provider<DivState> state,
            Provider<SettingsHolder> settings,
            Provider<Context> context
    ) {
        this.reportProvider = report;
        this.storageProvider = storage;
        this.parserProvider = parser;
        this.divParserProvider = divParser;
        this.actionBinderProvider = actionBinder;
        this.viewProvider = view;
        this.stateProvider = state;
        this.settingsProvider = settings;
        this.contextProvider = context;
    }

    /**
     * Static counterpart of the constructor, taking the providers in the same order, so callers
     * can build the factory without naming the constructor.
     */
    public static DivBinderFactory create(
            Provider<ReportBinding> report,
            Provider<DivStorage> storage,
            Provider<ParsingFactory> parser,
            Provider<DivParser> divParser,
            Provider<DivActionBinder> actionBinder,
            Provider<ViewFactory> view,
            Provider<DivState> state,
            Provider<SettingsHolder> settings,
            Provider<Context> context
    ) {
        return new DivBinderFactory(
                report,
                storage,
                parser,
                divParser,
                actionBinder,
                view,
                state,
                settings,
                context
        );
    }

    /**
     * Builds a response straight from already resolved values, bypassing the providers; arguments
     * are passed on positionally, so their order here must stay aligned with the
     * ReportConfigResponse constructor.
     */
    public static ReportConfigResponse newInstance(
            ReportBinding divReporter,
            DivStorage divStorage,
            ParsingFactory parsingFactory,
            DivParser divParser,
            DivActionBinder actionBinder,
            ViewFactory viewFactory,
            DivState divState,
            SettingsHolder settingsHolder,
            Context context
    ) {
        return new ReportConfigResponse(
                divReporter,
                divStorage,
                parsingFactory,
                divParser,
                actionBinder,
                viewFactory,
                divState,
                settingsHolder,
                context
        );
    }

    @Override
    public ReportConfigResponse get() {
        // Every call fetches all nine providers again in field order and returns a new
        // ReportConfigResponse; whether the dependencies inside it are fresh or shared depends on
        // how each provider is bound, not on this factory.
        return newInstance(
                this.reportProvider.get(),
                this.storageProvider.get(),
                this.parserProvider.get(),
                this.divParserProvider.get(),
                this.actionBinderProvider.get(),
                this.viewProvider.get(),
                this.stateProvider.get(),
                this.settingsProvider.get(),
                this.contextProvider.get()
        );
    }
}
