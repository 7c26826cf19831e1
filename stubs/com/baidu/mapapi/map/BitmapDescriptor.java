// Stands in for the map SDK's com.baidu.mapapi.map.BitmapDescriptor: a marker's picture, by its
// drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
