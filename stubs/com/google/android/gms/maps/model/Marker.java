// Stand-in for Google Play services' maps Marker: a marker on a GoogleMap that can show its info
// window (own code for running under Robolectric; not the real library).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> infoWindowShower;

    /** Made by GoogleMap.addMarker, which passes how its map shows a marker's info window. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.options = options;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Puts the map's info window view for this marker on the map. */
    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
