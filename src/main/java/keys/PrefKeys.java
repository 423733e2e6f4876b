/*
 * Shared key strings, so writers and readers of the same preference agree on names. The private
 * constructor prevents instances.
 */
package keys;

/** Preference keys of the colour overlay (ColorOverlay). */
public final class PrefKeys {
    public static final String OVERLAY_ENABLED = "overlay_enabled";
    public static final String OVERLAY_COLOR = "overlay_color";
    public static final String TINT_COLOR = "tint_color";
    public static final String SURFACE_COLOR = "surface_color";

    private PrefKeys() {
    }
}
