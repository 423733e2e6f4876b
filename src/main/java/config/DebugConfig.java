/*
 * A mutable public static flag that any code may change at run time.
 */
package config;

/** Whether the app runs its ad SDK in debug mode (more logging); off in the shipped app. */
public class DebugConfig {
    public static boolean isDebugEnabled = false;
}
