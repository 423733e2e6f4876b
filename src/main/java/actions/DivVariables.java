/*
 * Declares no members; its instances carry no state and have no behavior.
 */
package actions;

public class DivVariables {
}
