/*
 * Returns the hard-coded product version up to its first dash, so a value shaped like 2.4-SNAPSHOT
 * yields 2.4.
 */
package crypto;

/**
 * Utility class for handling product versions
 */
public class VersionUtils {
    public static String getBaseVersion() {
        String productVersion = "2.4-SNAPSHOT";
        String[] splitByDash = productVersion.split("-");
        if (splitByDash.length > 0) {
            return splitByDash[0];
        } else {
            return productVersion;
        }
    }

}
