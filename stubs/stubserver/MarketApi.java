/*
 * Stand-in backend (see ApiServer): the market of the PHP API: materials and styles, banner ads and
 * topics, goods and auction lists and details, bids and the settling of ended auctions, praises
 * and collections, and the names shown in the chat rooms.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MarketApi {

    /** Bids on auctions: {gid, uid, price, time}. */
    public static final String BIDS = "bids";
    /** Collections: {uid, otype "1" good / "2" auction / "3" show, gid, time}. */
    public static final String COLLECTIONS = "collections";
    /** Praises: {uid, otype, gid}. */
    public static final String PRAISES = "praises";
    /** Frozen from a bidder's balance at the first bid on an auction, given back at its end. */
    private static final String DEPOSIT = "200.00";

    private MarketApi() {
    }

    public static void register(ApiServer server) {
        server.handle("material_list", MarketApi::materialList);
        server.handle("style_list", MarketApi::styleList);
        server.handle("ad_list", MarketApi::adList);
        server.handle("special_showlist", MarketApi::topicGoods);
        server.handle("mtgoods_list", MarketApi::goodsList);
        server.handle("mtgoods_detail_w", MarketApi::goodsDetail);
        server.handle("angoods_list", MarketApi::auctionList);
        server.handle("angoods_detail_w", MarketApi::auctionDetail);
        server.handle("angoods_bid", MarketApi::bidCall);
        server.handle("angoods_readclause", MarketApi::readClause);
        server.handle("pra_collect", MarketApi::praiseOrCollect);
        server.handle("pra_col_check", MarketApi::praiseCollectCheck);
        server.handle("user_picname", MarketApi::picNames);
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

    /**
     * Type "1": the topics {id, pic}. Any other type: every banner ad {id, pic, ad_url, type}, the
     * screens keep the types they show; an ad_url the seed writes as a path is on this server.
     */
    private static Object adList(Request r) {
        if (!r.vcode("type", "page", "source")) {
            return Reply.badVcode();
        }
        List<JsonObject> rows = new ArrayList<>();
        if ("1".equals(r.get("type"))) {
            for (JsonElement e : r.store().seed("topics").getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.add("id", e.getAsJsonObject().get("id"));
                row.add("pic", e.getAsJsonObject().get("pic"));
                rows.add(row);
            }
        } else {
            for (JsonElement e : r.store().seed("ads").getAsJsonArray()) {
                JsonObject ad = e.getAsJsonObject();
                String url = Store.text(ad, "ad_url");
                if (url != null && url.startsWith("/")) {
                    ad.addProperty("ad_url", r.url() + url);
                }
                rows.add(ad);
            }
        }
        return Reply.page(r, "data", rows);
    }

    /** The goods of a topic (sid = the topic's id): those of its material and style, all when it names none. */
    private static Object topicGoods(Request r) {
        if (!r.vcode("sid", "page", "source")) {
            return Reply.badVcode();
        }
        JsonObject topic = seedRow(r.store(), "topics", "id", r.get("sid"));
        if (topic == null) {
            return Reply.error("016", "专题不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject good : goodsOnSale(r.store(), Store.text(topic, "mid"), Store.text(topic, "sid"), null, null)) {
            JsonObject row = new JsonObject();
            row.addProperty("mtgid", Store.text(good, "id"));
            row.add("mtgname", good.get("name"));
            row.add("mtgprice", good.get("price"));
            row.addProperty("mtgpicpath", Store.cover(good));
            rows.add(row);
        }
        return Reply.page(r, "rs", rows);
    }

    /** The goods on sale, newest first, filtered by material (mid), style (sid), price "min-max" and a part of the name. */
    private static Object goodsList(Request r) {
        if (!r.vcode("page", "source")) {
            return Reply.badVcode();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject good : goodsOnSale(r.store(), r.get("mid"), r.get("sid"), r.get("price"), r.get("searchname"))) {
            JsonObject row = new JsonObject();
            row.addProperty("mtgid", Store.text(good, "id"));
            row.add("mtgname", good.get("name"));
            row.addProperty("mtgpraise", count(good, "praisecount"));
            row.add("mtgprice", good.get("price"));
            row.addProperty("mtgpicpath", Store.cover(good));
            rows.add(row);
        }
        return Reply.page(r, "rs", rows);
    }

    private static List<JsonObject> goodsOnSale(Store store, String mid, String sid, String price, String name) {
        List<JsonObject> goods = store.find(PublishApi.GOODS, g -> count(g, "count") > 0
                && ofMaterial(store, Store.text(g, "material"), mid)
                && (!isSet(sid) || sid.equals(Store.text(g, "style")))
                && inRange(Store.text(g, "price"), price)
                && (!isSet(name) || Store.text(g, "name").contains(name)));
        Collections.reverse(goods);
        return goods;
    }

    /** Whether the second-level material is mid or one of its children (mid absent: any). */
    private static boolean ofMaterial(Store store, String material, String mid) {
        if (!isSet(mid)) {
            return true;
        }
        JsonObject row = material(store, material);
        return mid.equals(material) || row != null && mid.equals(Store.text(row, "mpid"));
    }

    /** Whether the price lies in the range "min-max" (whole numbers, both included; absent: any). */
    private static boolean inRange(String price, String range) {
        if (!isSet(range)) {
            return true;
        }
        String[] bounds = range.split("-");
        BigDecimal value = WalletApi.money(price);
        return value.compareTo(new BigDecimal(bounds[0])) >= 0 && value.compareTo(new BigDecimal(bounds[1])) <= 0;
    }

    /** A good as the detail screen (and the edit screens) read it. */
    private static Object goodsDetail(Request r) {
        if (!r.vcode("id", "source")) {
            return Reply.badVcode();
        }
        JsonObject good = r.store().get(PublishApi.GOODS, r.get("id"));
        if (good == null) {
            return Reply.error("015", "宝贝不存在");
        }
        JsonObject data = itemDetail(r.store(), good);
        JsonObject seller = AccountApi.user(r.store(), Store.text(good, "uid"));
        data.add("prisecount", data.remove("praisecount"));
        data.addProperty("name", AccountApi.displayName(seller));
        return Reply.ok("", "data", data);
    }

    /** The running auctions of a sale mode ("1" instant, "2" seven days), newest first, optionally by a part of the name. */
    private static Object auctionList(Request r) {
        if (!r.vcode("page", "source")) {
            return Reply.badVcode();
        }
        settle(r.store());
        String salemode = r.get("salemode");
        String name = r.get("searchname");
        List<JsonObject> auctions = r.store().find(PublishApi.AUCTIONS, a -> "1".equals(Store.text(a, "status"))
                && (!isSet(salemode) || salemode.equals(Store.text(a, "salemode")))
                && (!isSet(name) || Store.text(a, "name").contains(name)));
        Collections.reverse(auctions);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject auction : auctions) {
            JsonObject row = new JsonObject();
            row.addProperty("gid", Store.text(auction, "id"));
            row.add("gname", auction.get("name"));
            row.add("gsalemode", auction.get("salemode"));
            row.addProperty("gpicpath", Store.cover(auction));
            row.add("gprice", auction.get("price"));
            row.addProperty("gpracount", count(auction, "praisecount"));
            rows.add(row);
        }
        return Reply.page(r, "data", rows);
    }

    /** An auction with its bids, newest first, as the auction screens (and the edit screens) read it. */
    private static Object auctionDetail(Request r) {
        if (!r.vcode("id", "source")) {
            return Reply.badVcode();
        }
        settle(r.store());
        JsonObject auction = r.store().get(PublishApi.AUCTIONS, r.get("id"));
        if (auction == null) {
            return Reply.error("015", "拍品不存在");
        }
        JsonObject data = itemDetail(r.store(), auction);
        JsonObject seller = AccountApi.user(r.store(), Store.text(auction, "uid"));
        data.addProperty("username", AccountApi.displayName(seller));
        for (String key : new String[] {"salemode", "pricestart", "priceinterval", "deadline"}) {
            data.add(key, auction.get(key));
        }
        JsonArray record = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonObject bid : bids(r.store(), Store.text(auction, "id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("uaccount", AccountApi.displayName(AccountApi.user(r.store(), Store.text(bid, "uid"))));
            row.add("oprice", bid.get("price"));
            row.addProperty("time", format.format(new Date(bid.get("time").getAsLong() * 1000)));
            record.add(row);
        }
        data.add("record", record);
        return Reply.ok("", "data", data);
    }

    /** What the details of goods and auctions share: the item, its pictures and its seller. */
    private static JsonObject itemDetail(Store store, JsonObject item) {
        JsonObject seller = AccountApi.user(store, Store.text(item, "uid"));
        JsonObject material = material(store, Store.text(item, "material"));
        JsonObject data = new JsonObject();
        data.add("uid", item.get("uid"));
        data.add("userphoto", seller == null ? null : seller.get("photourl"));
        data.add("goodname", item.get("name"));
        for (String key : new String[] {"price", "count", "deliverfee", "material", "style", "descript", "video"}) {
            data.add(key, item.get(key));
        }
        data.add("material1", material == null ? null : material.get("mpid"));
        data.add("pic", item.has("pics") ? item.get("pics").deepCopy() : new JsonArray());
        data.addProperty("praisecount", count(item, "praisecount"));
        data.add("size", null);
        data.addProperty("shareurl", Store.cover(item) != null ? Store.cover(item) : "");
        return data;
    }

    private static Object bidCall(Request r) {
        if (!r.vcode("id", "uid", "price", "source")) {
            return Reply.badVcode();
        }
        return bid(r.store(), r.get("uid"), r.get("id"), r.get("price"));
    }

    /**
     * A bid of the user on the auction, as angoods_bid answers it: 011 ended, 012 one's own, 008
     * the terms not yet read, 013 already the highest bidder, 014 too low (the first bid from the
     * start price, later ones a step above the price), 009 the deposit can't be frozen (the first
     * bid of a user on an auction freezes it). A bid made becomes the auction's price, and the
     * bidder it outbids gets a message.
     */
    public static JsonObject bid(Store store, String uid, String gid, String price) {
        settle(store);
        JsonObject auction = store.get(PublishApi.AUCTIONS, gid);
        if (auction == null || !"1".equals(Store.text(auction, "status"))) {
            return Reply.error("011", "拍卖已经结束");
        }
        if (uid.equals(Store.text(auction, "uid"))) {
            return Reply.error("012", "您不能拍自己的商品");
        }
        JsonObject user = AccountApi.user(store, uid);
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        if (!"1".equals(Store.text(user, "readclause"))) {
            return Reply.error("008", "请先阅读拍卖条款");
        }
        List<JsonObject> bids = bids(store, Store.text(auction, "id"));
        String topBidder = bids.isEmpty() ? null : Store.text(bids.get(0), "uid");
        if (uid.equals(topBidder)) {
            return Reply.error("013", "您的出价已经是最高价");
        }
        BigDecimal lowest = bids.isEmpty() ? WalletApi.money(Store.text(auction, "pricestart"))
                : WalletApi.money(Store.text(auction, "price")).add(WalletApi.money(Store.text(auction, "priceinterval")));
        BigDecimal offer = WalletApi.money(price);
        if (offer.compareTo(lowest) < 0) {
            return Reply.error("014", "出价不能低于" + WalletApi.text(lowest));
        }
        boolean firstBid = bids.stream().noneMatch(b -> uid.equals(Store.text(b, "uid")));
        if (firstBid && !WalletApi.freeze(store, uid, DEPOSIT)) {
            return Reply.error("009", "余额不足，不能冻结保证金");
        }
        JsonObject bid = new JsonObject();
        bid.addProperty("gid", Store.text(auction, "id"));
        bid.addProperty("uid", uid);
        bid.addProperty("price", WalletApi.text(offer));
        bid.addProperty("time", System.currentTimeMillis() / 1000);
        store.insert(BIDS, bid);
        auction.addProperty("price", WalletApi.text(offer));
        if (topBidder != null) {
            AccountApi.addMessage(store, topBidder, "您对“" + Store.text(auction, "name") + "”的出价已被超过");
        }
        return Reply.ok("出价成功");
    }

    /** The bids on the auction, newest (highest) first. */
    private static List<JsonObject> bids(Store store, String gid) {
        List<JsonObject> bids = store.find(BIDS, b -> gid.equals(Store.text(b, "gid")));
        Collections.reverse(bids);
        return bids;
    }

    /**
     * Starts the waiting auctions whose start has come (status "0" to "1"), then settles the
     * running auctions past their deadline: with bids, sold (status "2") to the top bidder, who
     * gets an unpaid order (to the default address, if any) and a message; without, ended unsold
     * ("3"). The bidders' deposits are given back.
     */
    public static void settle(Store store) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject auction : store.find(PublishApi.AUCTIONS, a -> "0".equals(Store.text(a, "status"))
                && a.get("start").getAsLong() <= now)) {
            auction.addProperty("status", "1");
        }
        for (JsonObject auction : store.find(PublishApi.AUCTIONS, a -> "1".equals(Store.text(a, "status"))
                && a.get("deadline").getAsLong() <= now)) {
            List<JsonObject> bids = bids(store, Store.text(auction, "id"));
            if (bids.isEmpty()) {
                auction.addProperty("status", "3");
                continue;
            }
            String winner = Store.text(bids.get(0), "uid");
            JsonObject address = store.first(WalletApi.ADDRESSES,
                    a -> winner.equals(Store.text(a, "uid")) && "1".equals(Store.text(a, "type")));
            JsonObject order = OrderApi.create(store, winner, "2", auction,
                    address == null ? null : Store.text(address, "name"),
                    address == null ? null : Store.text(address, "mobile"),
                    address == null ? null : Store.text(address, "address"));
            auction.addProperty("status", "2");
            auction.addProperty("winner", winner);
            auction.addProperty("orderid", Store.text(order, "id"));
            Set<String> bidders = new LinkedHashSet<>();
            for (JsonObject bid : bids) {
                bidders.add(Store.text(bid, "uid"));
            }
            for (String bidder : bidders) {
                WalletApi.unfreeze(store, bidder, DEPOSIT);
            }
            AccountApi.addMessage(store, winner, "恭喜您拍得“" + Store.text(auction, "name") + "”，请尽快付款");
        }
    }

    /** The user has read the auction terms: bids are taken from now on. */
    private static Object readClause(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        JsonObject user = AccountApi.user(r.store(), r.get("uid"));
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        user.addProperty("readclause", "1");
        return Reply.ok("");
    }

    /**
     * rtype "1" praises a good, an auction or a show (otype "1", "2", "3") once per user: its
     * praisecount and its owner's popular go up by one. rtype "2" collects it, or removes it
     * from the collection when already there: "add" 1 or -1.
     */
    private static Object praiseOrCollect(Request r) {
        if (!r.vcode("id", "uid", "rtype", "otype", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        String uid = r.get("uid");
        String otype = r.get("otype");
        JsonObject thing = thing(store, otype, r.get("id"));
        if (thing == null) {
            return Reply.error("015", "宝贝不存在");
        }
        String gid = Store.text(thing, "id");
        if ("1".equals(r.get("rtype"))) {
            if (find(store, PRAISES, uid, otype, gid) != null) {
                return Reply.error("009", "已经赞过了");
            }
            JsonObject praise = new JsonObject();
            praise.addProperty("uid", uid);
            praise.addProperty("otype", otype);
            praise.addProperty("gid", gid);
            store.insert(PRAISES, praise);
            thing.addProperty("praisecount", count(thing, "praisecount") + 1);
            JsonObject owner = AccountApi.user(store, Store.text(thing, "uid"));
            if (owner != null) {
                owner.addProperty("popular", count(owner, "popular") + 1);
            }
            return Reply.ok("点赞成功");
        }
        if (uid.equals(Store.text(thing, "uid"))) {
            return Reply.error("010", "不能收藏自己的宝贝");
        }
        JsonObject collection = find(store, COLLECTIONS, uid, otype, gid);
        JsonObject reply;
        if (collection != null) {
            store.delete(COLLECTIONS, collection.get("id").getAsInt());
            reply = Reply.ok("已取消收藏");
            reply.addProperty("add", -1);
        } else {
            collection = new JsonObject();
            collection.addProperty("uid", uid);
            collection.addProperty("otype", otype);
            collection.addProperty("gid", gid);
            collection.addProperty("time", System.currentTimeMillis() / 1000);
            store.insert(COLLECTIONS, collection);
            reply = Reply.ok("收藏成功");
            reply.addProperty("add", 1);
        }
        return reply;
    }

    /** Whether the user has collected and praised the thing (type = otype). */
    private static Object praiseCollectCheck(Request r) {
        if (!r.vcode("uid", "type", "gid", "source")) {
            return Reply.badVcode();
        }
        JsonObject thing = thing(r.store(), r.get("type"), r.get("gid"));
        String gid = thing == null ? r.get("gid") : Store.text(thing, "id");
        JsonObject data = new JsonObject();
        data.addProperty("collect", find(r.store(), COLLECTIONS, r.get("uid"), r.get("type"), gid) != null ? 1 : 0);
        data.addProperty("praise", find(r.store(), PRAISES, r.get("uid"), r.get("type"), gid) != null ? 1 : 0);
        return Reply.ok("", "data", data);
    }

    /** The good, auction or show (otype "1", "2", "3") with that id, null when none. */
    private static JsonObject thing(Store store, String otype, String id) {
        String table = "1".equals(otype) ? PublishApi.GOODS : "2".equals(otype) ? PublishApi.AUCTIONS
                : "3".equals(otype) ? ShowApi.SHOWS : null;
        return table == null ? null : store.get(table, id);
    }

    private static JsonObject find(Store store, String table, String uid, String otype, String gid) {
        return store.first(table, row -> Store.text(row, "uid").equals(uid) && Store.text(row, "otype").equals(otype)
                && Store.text(row, "gid").equals(gid));
    }

    /** The name and photo of each user of uidlist "[3,5,3]", in the list's order (repeats too). */
    private static Object picNames(Request r) {
        if (!r.vcode("uidlist", "source")) {
            return Reply.badVcode();
        }
        JsonArray data = new JsonArray();
        for (String uid : r.get("uidlist").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (uid.isEmpty()) {
                continue;
            }
            JsonObject user = AccountApi.user(r.store(), uid);
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("uname", user == null ? null : AccountApi.displayName(user));
            row.add("upic", user == null ? null : user.get("photourl"));
            data.add(row);
        }
        return Reply.ok("", "data", data);
    }

    /** The row's whole number, 0 when absent. */
    private static int count(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    /** Whether a filter was sent: absent, "" and "null" are none. */
    private static boolean isSet(String filter) {
        return filter != null && !filter.isEmpty() && !filter.equals("null");
    }
}
