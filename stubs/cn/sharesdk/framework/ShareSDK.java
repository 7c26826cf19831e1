// Stands in for the social share service's cn.sharesdk.framework.ShareSDK. The stand-in shares
// nowhere (see cn.sharesdk.onekeyshare.OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
