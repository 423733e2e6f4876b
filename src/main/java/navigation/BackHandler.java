/*
 * A one-method callback type that a screen implements to handle back presses.
 */
package navigation;

/**
 * A screen that takes the back press first; true means it consumed it.
 */
public interface BackHandler {
    boolean onBackPressed();
}
