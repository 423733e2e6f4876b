/*
 * Declares nothing but a nested Listener interface, which is empty too.
 */
package actions;

public class PagerAdapter {

    public interface Listener {
    }
}
