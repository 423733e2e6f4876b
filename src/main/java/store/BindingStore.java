/*
 * An empty class that holds no state and no behaviour.
 */
package store;

public class BindingStore {
}
