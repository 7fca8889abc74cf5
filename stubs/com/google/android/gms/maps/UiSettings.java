/*
 * Part of the stand-in for the Google Maps library (a map renderer), which no package registry
 * serves. It draws no map: the map fragment shows its camera and markers as text.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /** The text map takes no gestures. */
    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
