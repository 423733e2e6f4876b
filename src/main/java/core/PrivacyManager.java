/*
 * Eager singleton whose enabled flag starts true and has no setter here, so isEnabled always
 * answers true.
 */
package core;

/**
 * Switch for the privacy scan of the other browsers' own history files.
 */
public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();

    private boolean enabled = true;

    public static PrivacyManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
