/*
 * Checks that ModelFactory builds a new ViewModel from its providers on every get. It also checks
 * that ActionBinderFactory hands the ViewCache provider itself to the binder, not an instance made
 * from it.
 */
package binding;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.yandex.div.core.view2.divs.DivActionBinder;

import core.DivBinder;
import core.StateHolder;
import core.ViewCache;
import images.ImageLoader;
import javax.inject.Provider;
import org.junit.Test;
import resources.ResourceLoader;
import variables.VariableStore;
import widget.ViewBinding;

public class FactoriesTest {

    /**
     * A provider that makes a new instance through the no-argument constructor on every get;
     * reflection failures become AssertionErrors.
     */
    private static <T> Provider<T> fresh(Class<T> type) {
        return () -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void getBuildsFromTheProvidersAndLeavesTheCacheProviderUnresolved() {
        VariableStore store = new VariableStore();
        Scope scope = new Scope(null);
        ModelFactory models = ModelFactory.create(() -> store, fresh(ResourceLoader.class),
                fresh(ImageLoader.class), () -> scope, fresh(StateHolder.class));
        ViewModel model = models.get();
        assertSame(store, model.variableStore);
        assertSame(scope, model.scope);
        // Each get builds a separate model.
        assertNotSame(model, models.get());

        Provider<ViewCache> caches = fresh(ViewCache.class);
        ActionBinder binder = ActionBinderFactory.create(models, fresh(DivBinder.class), caches,
                fresh(ViewBinding.class), () -> new DivActionBinder(null, null, null, true, false, true)).get();
        // The binder holds the very provider passed in.
        assertSame(caches, binder.viewCacheProvider);
    }
}
