/*
 * An empty public class declaring no fields, constructors or methods.
 */
package view;

public class ViewFactory {
}
