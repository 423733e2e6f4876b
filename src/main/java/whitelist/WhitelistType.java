/*
 * Declaration order matters because WhiteListTypeComparator sorts groups by ordinal.
 */
package whitelist;

public enum WhitelistType {
    CACHE,
    AD,
    RESIDUAL,
    APK,
    LARGE_FILE,
    PKG_NAME;

}
