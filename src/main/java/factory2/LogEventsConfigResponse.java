/*
 * Holds a DataStore, ApiClient and Repository set once in the constructor. Despite the Provider
 * suffix on the field names, each field holds the instance itself.
 */
package factory2;

import client.ApiClient;
import data.DataStore;
import repo.Repository;

/** Built by its Dagger factory; holds what it is given. */
public class LogEventsConfigResponse {
    public final DataStore dataProvider;
    public final ApiClient clientProvider;
    public final Repository repoProvider;

    public LogEventsConfigResponse(DataStore dataProvider, ApiClient clientProvider, Repository repoProvider) {
        this.dataProvider = dataProvider;
        this.clientProvider = clientProvider;
        this.repoProvider = repoProvider;
    }
}
