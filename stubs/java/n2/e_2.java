package n2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: ImpressionType. */
public enum e_2 {
    DEFINED_BY_JAVASCRIPT,
    UNSPECIFIED,
    LOADED,
    BEGIN_TO_RENDER,
    ONE_PIXEL,
    VIEWABLE,
    AUDIBLE,
    OTHER
}
