/*
 * Part of the stand-in for the Google Maps library (a map renderer), which no package registry
 * serves. It draws no map: the map fragment shows its camera and markers as text.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView vista = new TextView(inflater.getContext());
        map = new GoogleMap(vista);
        return vista;
    }

    public GoogleMap getMap() {
        return map;
    }
}
