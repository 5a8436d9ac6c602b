/*
 * STAND-IN for Google Play services maps, which no registry here serves. A plain map for the app
 * to run with: it keeps what is added to it and renders no tiles. Only the members the app calls.
 */
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

}
