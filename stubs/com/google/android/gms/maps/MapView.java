/*
 * Part of the stand-in for the Google Maps library (a map renderer), which no package registry
 * serves. It draws no map: the map fragment shows its camera and markers as text.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
