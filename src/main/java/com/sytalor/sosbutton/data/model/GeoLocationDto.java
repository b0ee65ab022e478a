/*
 * Copies the latitude and longitude of a GeoLocation into a plain object; a null input gives null.
 */
package com.sytalor.sosbutton.data.model;

public class GeoLocationDto {


    public double latitude;
    public double longitude;

    public static GeoLocationDto fromGeoLocation(GeoLocation geoLocation) {
        if (geoLocation == null) return null;

        GeoLocationDto g = new GeoLocationDto();
        g.latitude = geoLocation.getLatitude();
        g.longitude = geoLocation.getLongitude();
        double accuracy = geoLocation.getAccuracy();
        return g;
    }
}
