// Stand-in for Google Maps' UiSettings (play-services-maps): the Maps SDK draws through the Play
// services app, which these machines lack. The switches the app sets change nothing here.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
