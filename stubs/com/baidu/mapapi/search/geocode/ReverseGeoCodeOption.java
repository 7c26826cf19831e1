// Stands in for the map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption: a point whose
// address to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
