// Stand-in for Google Maps' BitmapDescriptor: remembers the drawable resource it came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
