/*
 * Default configuration in which every query returns a fixed value: enabled true, language "en",
 * token and user id null, region empty, and everything else false. putFlag, putString and reset do
 * nothing, so stored values never change later answers.
 */
package com.valvitia.mecloud;

public class CloudConfig {
    public boolean isEnabled() {
        return true;
    }

    public boolean isSyncing() {
        return false;
    }

    public boolean isUploading() {
        return false;
    }

    public boolean hasValue(String str, String str2) {
        return false;
    }

    public void putFlag(String str, String str2, boolean z) {
    }

    public String getLanguage() {
        return "en";
    }

    public String getToken() {
        return null;
    }

    public boolean isRegistered() {
        return false;
    }

    public boolean isLoggedIn() {
        return false;
    }

    public String getUserId() {
        return null;
    }

    public String getRegion() {
        return "";
    }

    public void putString(String key, String value) {
    }

    public void reset() {
        
    }
}
