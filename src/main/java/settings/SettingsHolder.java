/*
 * An empty class that holds no state and no behaviour.
 */
package settings;

public class SettingsHolder {
}
