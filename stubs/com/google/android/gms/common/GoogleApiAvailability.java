// Stand-in for Google Play services' GoogleApiAvailability: checks that the services app is on the
// device and enabled, through the PackageManager (own code for running under Robolectric; not the
// real library).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    static final String SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS when the services package is installed and enabled, SERVICE_DISABLED when it is
     * installed but disabled, SERVICE_MISSING when it is not installed.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        int setting = packageManager.getApplicationEnabledSetting(SERVICES_PACKAGE);
        if (!info.enabled
                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }
}
