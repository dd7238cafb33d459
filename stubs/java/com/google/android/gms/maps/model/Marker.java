/*
 * Stand-in for the Google Maps Marker: a marker kept by the GoogleMap stand-in.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions _options;

    public Marker(MarkerOptions options) {
        _options = options;
    }

    public String getTitle() {
        return _options.title;
    }

    public LatLng getPosition() {
        return _options.position;
    }
}
