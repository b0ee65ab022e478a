/*
 * Plain holder for a place: key, city, country, address, title, phone and a Maps LatLng position.
 */
package com.sytalor.sosbutton.response;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public String key;
    public String city;
    public LatLng location;
    public String country;
    public String address;
    public String title;
    public String phone;
}
