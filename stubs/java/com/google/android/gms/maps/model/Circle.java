// Stand-in for Google Maps' Circle (play-services-maps): the Maps SDK draws through the Play
// services app, which these machines lack.
package com.google.android.gms.maps.model;

public final class Circle {
    /** Made by GoogleMap.addCircle. */
    public Circle() {
    }
}
