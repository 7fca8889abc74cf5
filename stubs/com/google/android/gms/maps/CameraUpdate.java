/*
 * Part of the stand-in for the Google Maps library (a map renderer), which no package registry
 * serves. It draws no map: the map fragment shows its camera and markers as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
