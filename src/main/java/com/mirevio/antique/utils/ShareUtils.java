/*
 * Removes the Renren, email and WeChat favorites platforms from a OnekeyShare instance, so the
 * share panel it builds leaves them out.
 */
package com.mirevio.antique.utils;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.wechat.favorite.WechatFavorite;

public class ShareUtils {

    public static void hiddenSharePlateform(OnekeyShare oks){
        oks.addHiddenPlatform(Renren.NAME);
        oks.addHiddenPlatform(Email.NAME);
        oks.addHiddenPlatform(WechatFavorite.NAME);
    }

}
