// Stands in for the social share service's cn.sharesdk.onekeyshare.OnekeyShare, its share panel.
// No panel is drawn and nothing leaves the device: show() takes the platform the person picks
// (choice, else the first the panel shows), keeps what was shared in lastShare and reports the
// share to the callback as done, on the main thread.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** The platforms the panel offers, in order, less the hidden ones. */
    private static final List<String> PANEL = Arrays.asList("Wechat", "WechatMoments", "WechatFavorite",
            "SinaWeibo", "QQ", "QZone", "Renren", "Email", "ShortMessage");

    /** The platform the person picks in the panel; null picks the first shown. Picking one that is
     *  not shown cancels the share. */
    public static String choice;

    /** The last share shown: the fields set on it by name ("title", "text", "url", ...), and
     *  "platform", the name of the platform it went to. */
    public static HashMap<String, Object> lastShare;

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private final List<String> hiddenPlatforms = new ArrayList<String>();
    private PlatformActionListener callback;

    public void setNotification(int icon, String title) {
        params.put("notificationIcon", icon);
        params.put("notificationTitle", title);
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** No one signs in to a platform here, so there is no single sign-on to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        String name = choice;
        if (name == null) {
            for (String shown : PANEL) {
                if (!hiddenPlatforms.contains(shown)) {
                    name = shown;
                    break;
                }
            }
        }
        final Platform platform = new Platform(name);
        final boolean shared = PANEL.contains(name) && !hiddenPlatforms.contains(name);
        if (shared) {
            lastShare = new HashMap<String, Object>(params);
            lastShare.put("platform", name);
        }
        if (callback == null) {
            return;
        }
        final PlatformActionListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shared) {
                    listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onCancel(platform, Platform.ACTION_SHARE);
                }
            }
        });
    }
}
