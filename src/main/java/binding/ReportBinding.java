/*
 * An empty class that declares no fields, constructors or methods.
 */
package binding;

public class ReportBinding {
}
