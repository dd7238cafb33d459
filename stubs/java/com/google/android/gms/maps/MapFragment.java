/*
 * Stand-in for the Google Maps MapFragment, a map renderer and service that is not rebuilt here: its view is a plain
 * placeholder, and getMap hands out one GoogleMap stand-in that keeps what the app puts on it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap _map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xB5, 0xD3, 0xA7));
        return placeholder;
    }

    public GoogleMap getMap() {
        return _map;
    }
}
