/*
 * Connects the extension context to Google Play location services and to a full-screen map
 * activity. updateLocation asks for a single fix: it connects the client if needed, requests fused
 * updates once connected, and finishes through dispatchLocationUpdate on the first fix, a
 * connection failure or a 20 second timeout, each reported as an event. loadMap stores the map
 * configuration and starts MapActivity, which reads that configuration and the last location
 * through the static instance and registers itself so that annotation and unload calls reach it.
 * init must run before updateLocation or dispose.
 */
package au.dorderix.mobile.ane.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import au.dorderix.mobile.ane.ExtensionContext;
import au.dorderix.mobile.ane.DorderixEventData;
import au.dorderix.mobile.ane.ui.maps.MapConfig;
import au.dorderix.mobile.util.RunnableTimeout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;

public class LocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "dorderix.LocationManager";

    /**
     * The constructor sets this and dispose clears it. MapActivity reaches the manager only
     * through it.
     */
    private static LocationManager _instance;

    private ExtensionContext _context;

    private GoogleApiClient _servicesClient;

    private MapConfig _mapConfig;

    private Location _location;

    private LocationRequest _request;

    private RunnableTimeout _timeout = new RunnableTimeout();

    /**
     * True from an updateLocation call until its result, failure or timeout is dispatched.
     * Callbacks that arrive while it is false report nothing.
     */
    private boolean _updateRequested;

    private MapActivity _mapActivity;

    protected static LocationManager getInstance() {
        return _instance;
    }

    public Location getLocation() {
        return _location;
    }

    public MapConfig getMapConfig() {
        return _mapConfig;
    }

    public LocationManager(ExtensionContext context) {
        Log.d(TAG, "LocationManager()");
        _context = context;
        _instance = this;
    }

    public void init() {
        Log.d(TAG, "create()");
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(_context
                .getActivity().getApplicationContext());
        _servicesClient = builder.addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Updates come every 5000 ms and are accepted as often as every 16 ms, at balanced power.
        // The first update ends the request anyway.
        _request = LocationRequest.create().setInterval(5000)
                .setFastestInterval(16).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    public void updateLocation() {
        Log.d(TAG, "updateLocation()");
        // When services are unavailable, no timeout is scheduled, and servicesAvailable has
        // already sent its own event in place of a failure result.
        if (servicesAvailable()) {

            _updateRequested = true;
            // Every call schedules a failure report after 20 s (20 * 1000 ms) unless a result
            // arrives first; scheduling cancels the report of an earlier call.
            _timeout.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "updateLocation() timeout ");
                    dispatchLocationUpdate(null);
                }
            }, 20 * 1000);

            // A connection already in progress is left alone. onConnected sees the pending flag
            // and requests updates at that point.
            if (_servicesClient.isConnected()) {
                requestLocationUpdates();
            } else if (!_servicesClient.isConnecting()) {
                Log.d(TAG, "Connecting to services");
                _servicesClient.connect();
            }
        }
    }

    private void requestLocationUpdates() {
        Log.d(TAG, "Requesting location update");
        LocationServices.FusedLocationApi.requestLocationUpdates(
                _servicesClient, _request, this);
    }

    public void loadMap(MapConfig mapConfig) {
        Log.d(TAG, "loadMap()");
        if (servicesAvailable()) {

            // Initializes Google Play services for the
            // map fragments.
            MapsInitializer.initialize(_context.getActivity());

            Log.d(TAG, "x=" + mapConfig.x + ", y=" + mapConfig.y + ", width="
                    + mapConfig.width + ", height=" + mapConfig.height);

            // This is stored before the activity starts because MapActivity.onCreate reads it
            // through getMapConfig.
            _mapConfig = mapConfig;

            // Create intent for the map activity
            Intent intent = new Intent(_context.getActivity(),
                    MapActivity.class);
            // Opens the activity without a transition animation
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Show activity
            _context.getActivity().startActivity(intent);
        }
    }

    public void showAnnotationInfo(int index) {
        if (_mapActivity != null) _mapActivity.showAnnotationInfo(index);
    }

    public void unloadMap() {
        // Finishing the activity leads to onMapClosed from its onDestroy. No MapDismissed event is
        // sent on this path.
        if (_mapActivity != null) _mapActivity.finish();
    }

    /**
     * MapActivity registers itself here in onCreate, so that the functions reach the open map.
     */
    void onMapOpened(MapActivity mapActivity) {
        _mapActivity = mapActivity;
    }

    /**
     * Called from MapActivity.onDestroy; a map opened since then stays registered.
     */
    void onMapClosed(MapActivity mapActivity) {
        if (_mapActivity == mapActivity) _mapActivity = null;
    }

    /**
     * After this the client is null, so no method that uses it may be called again. A pending
     * update is dropped with its timeout.
     */
    public void dispose() {
        Log.d(TAG, "dispose()");
        _timeout.stop();
        _updateRequested = false;
        // Callbacks are removed before the disconnect and before the client is set to null.
        _servicesClient.unregisterConnectionCallbacks(this);
        _servicesClient.unregisterConnectionFailedListener(this);
        _servicesClient.disconnect();
        _servicesClient = null;
        _instance = null;
    }

    private boolean servicesAvailable() {
        Log.d(TAG, "servicesAvailable()");
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(_context.getActivity());

        // Any result other than SUCCESS returns false. SERVICE_DISABLED sends ServicesDisabled,
        // and every other code sends ServicesDenied.
        if (ConnectionResult.SUCCESS == resultCode) {
            Log.d(TAG, "Google Play services available");
            return true;
        } else {
            Log.d(TAG, "Google Play services unavailable");
            if (ConnectionResult.SERVICE_DISABLED == resultCode) {
                _context.dispatchEvent("LocationManager.ServicesDisabled", null);
            } else {
                _context.dispatchEvent("LocationManager.ServicesDenied", null);
            }
            return false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Connected to Google Play services");

        if (_updateRequested) {
            requestLocationUpdates();
        }
    }

    /**
     * Nothing is done on suspension, and a pending request still ends through its timeout.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "Failed to connect to Google Play services");

        // A failed connection ends a pending request at once instead of waiting for the timeout.
        if (_updateRequested) {
            dispatchLocationUpdate(null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location changed");

        if (_updateRequested) {
            // The event carries the client's last known location. If that is null, the request is
            // reported as failed.
            dispatchLocationUpdate(LocationServices.FusedLocationApi
                    .getLastLocation(_servicesClient));
        }
    }

    /**
     * Single exit for success, failure and timeout: it stops the timeout, clears the pending flag
     * and removes updates from a connected client, so later callbacks report nothing. A failure
     * keeps the previous _location.
     */
    private void dispatchLocationUpdate(Location location) {
        Log.d(TAG, "Dispatching location update: " + _updateRequested);

        _timeout.stop();

        _updateRequested = false;

        // Updates are removed only from a connected client, because a failure or timeout can
        // arrive before any connection exists.
        if (_servicesClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    _servicesClient, this);

        if (location != null) {
            _location = location;
            // Latitude and longitude are sent under the keys "lat" and "long".
            _context.dispatchEvent("LocationManager.LocationUpdateComplete",
                    new DorderixEventData().put("lat", location.getLatitude())
                            .put("long", location.getLongitude()));
        } else {
            _context.dispatchEvent("LocationManager.LocationUpdateFailed", null);
        }
    }

    /**
     * index is the marker's position in MapActivity's list, which follows the order of the
     * configured annotations.
     */
    public void onAnnotationSelected(int index) {
        _context.dispatchEvent("LocationManager.AnnotationSelected",
                new DorderixEventData().put("index", index));
    }

    public void onMapDismissed() {
        _context.dispatchEvent("LocationManager.MapDismissed", null);
    }
}
