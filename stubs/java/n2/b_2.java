package n2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: CreativeType. */
public enum b_2 {
    DEFINED_BY_JAVASCRIPT,
    HTML_DISPLAY,
    NATIVE_DISPLAY,
    VIDEO,
    AUDIO
}
