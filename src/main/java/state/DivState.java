/*
 * An empty class that holds no state and no behaviour.
 */
package state;

public class DivState {
}
