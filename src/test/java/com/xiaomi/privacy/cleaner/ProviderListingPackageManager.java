/*
 * Robolectric shadow of the application package manager whose content-provider query lists every
 * provider declared by any installed package. SearchHistoryCleanerTest activates it through its
 * Config, so a provider installed with ProviderRows.installNotes shows up in that query.
 */
package com.xiaomi.privacy.cleaner;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/** The host's package manager lists the content providers of the installed packages. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ProviderListingPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        List<ProviderInfo> providers = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    providers.add(provider);
                }
            }
        }
        return providers;
    }
}
