// Stand-in for Google Play services' MapsInitializer: prepares the maps classes; here it only checks
// the services app (own code for running under Robolectric; not the real library).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns the services check's result code (ConnectionResult.SUCCESS when usable). */
    public static int initialize(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
