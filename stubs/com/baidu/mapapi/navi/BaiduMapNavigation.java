// Stands in for the map SDK's com.baidu.mapapi.navi.BaiduMapNavigation, which opens navigation on
// the web: here an ACTION_VIEW intent with a geo: URI of the trip's end, for whichever maps app the
// device has (it navigates from where the device is).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
        String point = option.endPoint.latitude + "," + option.endPoint.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
