/*
 * An empty class that holds no state and no behaviour.
 */
package repo;

public class Repository {
}
