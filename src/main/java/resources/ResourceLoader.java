/*
 * An empty class that holds no state and no behaviour.
 */
package resources;

public class ResourceLoader {
}
