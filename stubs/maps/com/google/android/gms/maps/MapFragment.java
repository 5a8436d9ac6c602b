/*
 * STAND-IN for Google Play services maps, which no registry here serves. A plain map for the app
 * to run with: it keeps what is added to it and renders no tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The map's fragment; its view is a plain View that stands for the map.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        map.setView(view);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
