/*
 * Stand-in for the Google Maps GoogleMap: it draws nothing and moves no camera, keeps the markers it is given, and
 * hands a tap on a marker to the marker click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> _markers = new ArrayList<>();
    private OnMarkerClickListener _markerClickListener;

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        _markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void clear() {
        _markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        _markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return _markers;
    }

    /**
     * A tap on a marker: the click listener gets it, as on a real map.
     */
    public boolean tapMarker(Marker marker) {
        return _markerClickListener != null && _markerClickListener.onMarkerClick(marker);
    }
}
