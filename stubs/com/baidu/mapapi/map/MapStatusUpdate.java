// Stands in for the map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of MapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
