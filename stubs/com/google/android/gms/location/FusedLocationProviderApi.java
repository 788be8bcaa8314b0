// Stand-in for Google Play services' fused location provider: hands on to Android's own
// LocationManager of the client's context (own code for running under Robolectric; not the real
// library).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    /** One registration with Android's LocationManager for each listener. */
    private static final class Forwarder implements android.location.LocationListener {
        final LocationManager locationManager;
        final LocationListener listener;

        Forwarder(LocationManager locationManager, LocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers on the device's GPS and network providers; their fixes reach the listener on the
     * main thread. A listener registered again replaces its earlier request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        LocationManager locationManager = locationManager(client);
        Forwarder forwarder = new Forwarder(locationManager, listener);
        List<String> available = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (available.contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f,
                        forwarder, Looper.getMainLooper());
            }
        }
        forwarders.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.locationManager.removeUpdates(forwarder);
        }
    }

    /** The newest last known location over all the device's providers, or null if none. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
