// Stands in for the map SDK's com.baidu.mapapi.utils.route.BaiduMapRoutePlan, which opens a route
// in the maps app: here an ACTION_VIEW intent with a geo: URI of the route's end, for whichever maps
// app the device has (it routes from where the device is).
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {

    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        String point = option.endPoint.latitude + "," + option.endPoint.longitude;
        String query = option.endName == null ? point : point + "(" + option.endName + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + Uri.encode(query)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
