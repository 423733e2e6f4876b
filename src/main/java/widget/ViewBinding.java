/*
 * An empty class whose implicit public constructor allows reflective creation.
 */
package widget;

public class ViewBinding {
}
