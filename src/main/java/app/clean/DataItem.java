/*
 * A single-method callback interface, usable as a lambda.
 */
package app.clean;

/** A list entry with a check box whose changes it is told of. */
public interface DataItem {
    void onCheckedChanged(boolean checked);
}
