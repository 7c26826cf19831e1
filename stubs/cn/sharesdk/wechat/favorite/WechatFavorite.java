// Stands in for the social share service's cn.sharesdk.wechat.favorite.WechatFavorite: the WechatFavorite platform, known by
// its name.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {

    public static final String NAME = "WechatFavorite";
}
