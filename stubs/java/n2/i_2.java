package n2;

/* Stand-in for the IAB Open Measurement SDK (not served by any registry), under the R8 name the
 * code uses: Partner. */
public final class i_2 {
    public final String name;
    public final String version;

    private i_2(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /** createPartner */
    public static i_2 c(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("partner name and version are required");
        }
        return new i_2(name, version);
    }
}
