/*
 * Dagger factory that builds a Controller from a Source, a boolean flag and Settings. get asks
 * each provider once per call, in that order, and passes the results to newInstance. Every call
 * therefore yields a new Controller holding whatever the providers return at that moment.
 */
package factory;

import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

import dagger.internal.Factory;

import settings.Settings;

@DaggerGenerated
public final class ModelFactory implements Factory<Controller> {
    private final Provider<Source> sourceProvider;

    private final Provider<Boolean> flagProvider;

    private final Provider<Settings> settingsProvider;

    public ModelFactory(Provider<Source> sourceProvider, Provider<Boolean> flagProvider,
            Provider<Settings> settingsProvider) {
        this.sourceProvider = sourceProvider;
        this.flagProvider = flagProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ModelFactory create(Provider<Source> sourceProvider,
            Provider<Boolean> flagProvider, Provider<Settings> settingsProvider) {
        return new ModelFactory(sourceProvider, flagProvider, settingsProvider);
    }

    public static Controller newInstance(Source source, boolean flag, Settings settings) {
        return new Controller(source, flag, settings);
    }

    @Override
    public Controller get() {
        // The Boolean from flagProvider is unboxed here, so a provider that returns null throws
        // NullPointerException.
        return newInstance(sourceProvider.get(), flagProvider.get(), settingsProvider.get());
    }
}
