/*
 * Holds one ChildViewVisitor and a RootViewVisitor that delegates to that same instance; each
 * getter returns its fixed instance.
 */
package visibility;

public class VisitorProvider {
    private final ChildViewVisitor childVisitor = new ChildViewVisitor();
    private final RootViewVisitor rootVisitor = new RootViewVisitor(childVisitor);

    public VisibilityVisitor getChildVisitor() {
        return childVisitor;
    }

    public VisibilityVisitor getRootVisitor() {
        return rootVisitor;
    }
}
