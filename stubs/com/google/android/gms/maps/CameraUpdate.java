// Stand-in for Google Play services' maps CameraUpdate: keeps the bounds and padding, or the point
// and zoom, it was made from (own code for running under Robolectric; not the real library).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;
    private final LatLng latLng;
    private final float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng latLng, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.latLng = latLng;
        this.zoom = zoom;
    }

    /** The bounds of newLatLngBounds, else null. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** The padding of newLatLngBounds, else 0. */
    public int getPadding() {
        return padding;
    }

    /** The point of newLatLngZoom, else null. */
    public LatLng getLatLng() {
        return latLng;
    }

    /** The zoom of newLatLngZoom, else 0. */
    public float getZoom() {
        return zoom;
    }
}
