/*
 * Part of the stand-in for the Google Maps library (a map renderer), which no package registry
 * serves. It draws no map: the map fragment shows its camera and markers as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final TextView vista;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;

    GoogleMap(TextView vista) {
        this.vista = vista;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        draw();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        draw();
    }

    /** The text map shows no location and takes no clicks. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Shows the camera and the markers as the text of the map's view. */
    private void draw() {
        StringBuilder texto = new StringBuilder();
        if (camera != null) {
            texto.append("camera ").append(camera.target).append(", zoom ").append(camera.zoom);
        }
        for (MarkerOptions marker : markers) {
            texto.append("\nmarker ").append(marker);
        }
        vista.setText(texto);
    }
}
