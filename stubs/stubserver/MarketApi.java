/*
 * Stand-in backend (see ApiServer): the market of the PHP API: materials and styles, goods and
 * auction lists and details, bids, praises and collections.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class MarketApi {

    /** Bids on auctions: {gid, uid, price, time}. */
    public static final String BIDS = "bids";
    /** Collections: {uid, otype "1" good / "2" auction / "3" show, gid, time}. */
    public static final String COLLECTIONS = "collections";
    /** Praises: {uid, otype, gid}. */
    public static final String PRAISES = "praises";

    private MarketApi() {
    }

    public static void register(ApiServer server) {
        server.handle("material_list", MarketApi::materialList);
        server.handle("style_list", MarketApi::styleList);
    }

    /** Materials: pid "0" the first level, a material's mid its children, "-2" every second-level one. */
    private static Object materialList(Request r) {
        if (!r.vcode("source", "pid")) {
            return Reply.badVcode();
        }
        String pid = r.get("pid");
        JsonArray rs = new JsonArray();
        for (JsonElement e : r.store().seed("materials").getAsJsonArray()) {
            String mpid = Store.text(e.getAsJsonObject(), "mpid");
            if ("-2".equals(pid) ? !mpid.equals("0") : mpid.equals(pid)) {
                rs.add(e);
            }
        }
        return Reply.ok("", "rs", rs);
    }

    private static Object styleList(Request r) {
        if (!r.vcode("source", "pid")) {
            return Reply.badVcode();
        }
        return Reply.ok("", "rs", r.store().seed("styles"));
    }

    /** The seed's material with that mid, null when none. */
    public static JsonObject material(Store store, String mid) {
        return seedRow(store, "materials", "mid", mid);
    }

    /** The seed's style with that sid, null when none. */
    public static JsonObject style(Store store, String sid) {
        return seedRow(store, "styles", "sid", sid);
    }

    private static JsonObject seedRow(Store store, String key, String idKey, String id) {
        for (JsonElement e : store.seed(key).getAsJsonArray()) {
            if (Store.text(e.getAsJsonObject(), idKey).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Settles the auctions past their deadline (the market area writes it). */
    public static void settle(Store store) {
    }

    /** A bid of the user on the auction, as angoods_bid answers it (the market area writes it). */
    public static JsonObject bid(Store store, String uid, String gid, String price) {
        return Reply.error("011", "暂时不能出价");
    }
}
