/*
 * Pairs each constant with a fixed int code, 0 and 2, read through getCode.
 */
package app.install;

public enum InstallSource {

    BY_XIAOMI(0), BY_MI(2);

    private static final InstallSource DEFAULT_SOURCE = BY_XIAOMI;

    private int code;

    private InstallSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
