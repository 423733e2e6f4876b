package n2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: Owner (who reports an event). */
public enum g_2 {
    NATIVE,
    JAVASCRIPT,
    NONE
}
