/*
 * Builds a LogEventsConfigResponse from a DataStore, an ApiClient and a Repository, following
 * Dagger's Factory contract. get pulls one value from each provider on every call and hands them
 * to newInstance, so every call constructs a new object. Whether those dependencies are shared
 * depends on the providers' own scoping. create is the static way to build the factory from the
 * three providers.
 */
package factory2;

import dagger.internal.DaggerGenerated;

import client.ApiClient;
import data.DataStore;
import dagger.internal.Factory;
import javax.inject.Provider;
import repo.Repository;

@DaggerGenerated
public final class SessionFactory implements Factory<LogEventsConfigResponse> {
    private final Provider<DataStore> dataProvider;

    private final Provider<ApiClient> clientProvider;

    private final Provider<Repository> repoProvider;

    public SessionFactory(
        Provider<DataStore> dataProvider,
        Provider<ApiClient> clientProvider,
        Provider<Repository> repoProvider) {
    
        this.dataProvider = dataProvider;
        this.clientProvider = clientProvider;
        this.repoProvider = repoProvider;
    }

    @Override
    public LogEventsConfigResponse get() {
        // The providers are queried in argument order: data, then client, then repository.
        return newInstance(dataProvider.get(), clientProvider.get(), repoProvider.get());
    }

    public static SessionFactory create(
		Provider<DataStore> dataProvider, 
		Provider<ApiClient> clientProvider, 
		Provider<Repository> repoProvider) {
        return new SessionFactory(dataProvider, clientProvider, repoProvider);
    }

    public static LogEventsConfigResponse newInstance(DataStore dataProvider, ApiClient clientProvider, Repository repoProvider) {
        return new LogEventsConfigResponse(dataProvider, clientProvider, repoProvider);
    }
}
