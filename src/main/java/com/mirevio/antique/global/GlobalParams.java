/*
 * Keeps app-wide mutable state in public static fields that any code can read and overwrite:
 * screen size, search mode, filter popup flags, the four filter PopupWindow objects, share text,
 * the last location, the history database handle and a new-message flag. There is no
 * initialization or synchronization logic, so any field without an initializer holds 0, false or
 * null until some code assigns it.
 */
package com.mirevio.antique.global;

import android.database.sqlite.SQLiteDatabase;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;

import java.util.ArrayList;

public class GlobalParams {

    public static int SCREENHEIGHT;
    public static int SCREENWIDTH;

    public static String SEARCH_MODE;
    public static boolean IS_CATEGORY_ONE_SHOWING;
    public static boolean IS_CATEGORY_TWO_SHOWING;
    public static boolean IS_PRICE_SHOWING;
    public static boolean IS_STYLE_ONE_SHOWING;
    public static String SHARE_TITLE = "文顽派-最牛的文玩秀宝平台";
    public static String SHARE_BODY = "";
    public static String SHARE_URL;
    public static String LOCATION_MODE = null;
    /**
     * A plain ArrayList shared by every reader, with no locking around it.
     */
    public static ArrayList<String> selectLists = new ArrayList<String>();
    public static BDLocation LOCATION;
    public static String NETWORKSTATE = "scuccess";
    public static String MARKET_SEARCH = "market";
    public static String SEVEN_AUCTION_SEARCH = "sevenauction";
    public static String NOW_AUCTION_SEARCH = "nowauction";
    public static String CURRENT_FRAGMENT = "play";
    public static SQLiteDatabase HISTORY_DATABASE;
    public static PopupWindow CATEGORYONEPOP = null;
    public static PopupWindow CATEGORYTWOPOP = null;
    public static PopupWindow PRICEPOP = null;
    public static PopupWindow STYLEONEPOP = null;
    public static String PHOTO_SOURCE;
    public static boolean WHEATHER_SCROLL = false;

    //是否有新消息
    public static boolean ISHAVEMESSAGE = false;
    public static String Flag = "1";

}
