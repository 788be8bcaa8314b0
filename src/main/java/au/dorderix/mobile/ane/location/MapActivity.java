package au.dorderix.mobile.ane.location;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import au.dorderix.mobile.ane.R;
import au.dorderix.mobile.ane.ui.maps.MapConfig;
import au.dorderix.mobile.ane.ui.maps.MapViewWrapper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This class displays the map full screen with a close button overlayed
 * on it.
 */
public class MapActivity extends FragmentActivity implements
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnInfoWindowClickListener {

    private static final String TAG = "dorderix.MapActivity";

    private MapConfig _config;
    private GoogleMap _map;
    private Location _location;
    private List<Marker> _markers;
    private boolean _isMapSetup;
    private SupportMapFragment _mapFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Needs the manager instance and a config stored by loadMap. onMapLoaded reads the
        // location, so an update must have succeeded before the map is shown.
        _config = LocationManager.getInstance().getMapConfig();
        _location = LocationManager.getInstance().getLocation();
        LocationManager.getInstance().onMapOpened(this);

        // Create the map view wrapper UI
        MapViewWrapper mapView = new MapViewWrapper(this, _config);
        // This id is the container the map fragment is added to below.
        mapView.setId(R.id.map_view_wrapper);
        setContentView(mapView);

        // Set click listener for close button
        mapView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager.getInstance().onMapDismissed();
                finish();
            }
        });

        // Get the fragment manager
        FragmentManager fragManager = getSupportFragmentManager();

        // Create a map fragment
        _mapFragment = SupportMapFragment.newInstance();

        // Add map fragment into the map view wrapper
        fragManager.beginTransaction().add(R.id.map_view_wrapper, _mapFragment)
                .commit();

        // Set to true in onCreate and false in onDestroy.
        _isMapSetup = true;

        // This is asynchronous, onMapReady() will be called once map is ready
        _mapFragment.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        if (_map != null) {
            // Clearing the callbacks stops the map from calling back into a destroyed activity.
            _map.setOnMapLoadedCallback(null);
            _map.setOnInfoWindowClickListener(null);
            _map = null;
        }
        _isMapSetup = false;
        // The manager is gone once its context is disposed.
        if (LocationManager.getInstance() != null) {
            LocationManager.getInstance().onMapClosed(this);
        }
        super.onDestroy();
    }

    /**
     * Opens the info window of the marker at that index, which matches the annotation order.
     */
    void showAnnotationInfo(int index) {
        _markers.get(index).showInfoWindow();
    }

    // Closes map when back button is pressed
    @Override
    public void onBackPressed() {
        // The dismissal is reported before the activity finishes.
        LocationManager.getInstance().onMapDismissed();
        super.onBackPressed();
    }

    /**
     * Returns -1 when the marker is not in the list; otherwise its index, which matches the
     * annotation order.
     */
    private int getMarkerIndex(Marker marker) {
        int i;
        for (i = _markers.size() - 1; i > -1; i--) {
            if (_markers.get(i).equals(marker)) {
                Log.d(TAG, "Marker index=" + i);
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;

        // The map's location layer requires location permission and throws without it.
        _map.setMyLocationEnabled(true);
        _map.setInfoWindowAdapter(new StoreInfoWindowAdapter());

        // Create a list to store the created markers
        _markers = new ArrayList<Marker>();
        Marker m;

        // Create the markers using configuration data
        for (MarkerOptions markerOptions : _config.annotations) {
            m = _map.addMarker(markerOptions);
            _markers.add(m);
        }
        // Annotations are used once; from here the marker list is the only record of them.
        _config.annotations = null;

        // Set listener for info window click
        _map.setOnInfoWindowClickListener(this);
        // Registered after the markers are added, so onMapLoaded sees all of them.
        _map.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        CameraUpdate cameraUpdate;

        LatLng latLng = new LatLng(_location.getLatitude(),
                _location.getLongitude());

        // One-shot: later map loads do not move the camera again.
        _map.setOnMapLoadedCallback(null);

        if (_markers.size() > 0) {
            // We have some target markers

            Log.d(TAG, "Using LatLngBounds");

            // Create map bounds for clipping the camera
            LatLngBounds.Builder builder = LatLngBounds.builder();

            // Determine a fair padding number depending on size of map view
            int padding = ((_config.width < _config.height) ? _config.width
                    : _config.height) / 8;

            // Add markers to bounds
            for (Marker m : _markers) {
                builder.include(m.getPosition());
            }

            // Add users location to bounds
            builder.include(latLng);

            // Get camera update as LatLngBounds with padding
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    padding);

        } else {
            Log.d(TAG, "Using LatLngZoom");

            // No markers, set zoom level to 15
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        }

        // Animate the camera to change
        _map.animateCamera(cameraUpdate);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Log.d(TAG, "Marker selected");

        // Send back user selected marker index
        int index = getMarkerIndex(marker);
        if (index != -1) {
            LocationManager.getInstance().onAnnotationSelected(index);
            // A selection reports the index and closes the map.
            finish();
        } else {
            Log.d(TAG, "Could not find marker index");
        }
    }

    // Class for creating info window for markers
    private class StoreInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View _infoWindow;

        StoreInfoWindowAdapter() {
            _infoWindow = getLayoutInflater().inflate(
                    R.layout.store_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker);
            return _infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        private void render(Marker marker) {
            String title = marker.getTitle();

            TextView titleUi = ((TextView) _infoWindow
                    .findViewById(R.id.title));
            // Empty text replaces null so the reused view never shows the previous marker's title;
            // the snippet is handled the same way.
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }

            String snippet = marker.getSnippet();

            TextView snippetUi = ((TextView) _infoWindow
                    .findViewById(R.id.snippet));
            if (snippet != null) {
                snippetUi.setText(snippet);
            } else {
                snippetUi.setText("");
            }
        }
    }
}
