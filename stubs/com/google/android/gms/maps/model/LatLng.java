// Stand-in for Google Play services' maps LatLng: a point in degrees (own code for running under
// Robolectric; not the real library).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
