/*
 * An empty public class that carries no state or behavior.
 */
package widget;

public class ViewFactoryContext {
}
