/*
 * Five state constants; their ordinals follow declaration order, with INSTALLED first.
 */
package app.install;

public enum InstallState {

    INSTALLED,

    INSTALLED_OLD,

    DUPLICATE,

    DAMAGED,

    UNINSTALLED

}
