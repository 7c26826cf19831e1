/*
 * Stand-in backend (see ApiServer): the user's treasures (market goods) and auctions, published, edited and deleted, and the user's collections of the PHP API.
 * An auction's life: uploaded, it waits (status "0": its owner may still edit or cancel it) until
 * its start, WAIT after the upload; then it runs (status "1", see MarketApi.settle, which every
 * auction call applies first) for one day (salemode "1") or seven ("2"), and ends sold ("2") or
 * unsold ("3").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.List;

public final class PublishApi {

    public static final String GOODS = "goods";
    public static final String AUCTIONS = "auctions";
    /** How long, in seconds, an uploaded auction waits before it runs. */
    public static final long WAIT = 10 * 60;

    /** The picture fields of a picture upload and of its edit, cover first. */
    private static final String[] ADD_PICS = {"pic", "pic1", "pic2", "pic3", "pic4", "pic5", "pic6"};
    private static final String[] EDIT_PICS = {"picpath", "picpath1", "picpath2", "picpath3", "picpath4", "picpath5", "picpath6"};
    /** The only picture field of a video upload and of its edit: the cover. */
    private static final String[] VIDEO_PICS = {"pic"};
    private static final String[] ADD_GOODS = {"uid", "material", "style", "price", "count", "deliverfee", "source"};
    private static final String[] ADD_AUCTION = {"uid", "deliverfee", "material", "style", "pricestart", "priceinterval",
            "count", "salemode", "source"};

    private PublishApi() {
    }

    public static void register(ApiServer server) {
        server.handle("user_umtlist", PublishApi::goodsList);
        server.handle("user_mtadd", r -> add(r, GOODS, ADD_GOODS, ADD_PICS));
        server.handle("user_mtadd2", r -> add(r, GOODS, ADD_GOODS, VIDEO_PICS));
        server.handle("user_mtedit", r -> edit(r, GOODS, EDIT_PICS));
        server.handle("user_mtedit2", r -> edit(r, GOODS, VIDEO_PICS));
        server.handle("user_delmt", r -> delete(r, GOODS, "mtid", "未找到该宝贝", "source", "mtid"));
        server.handle("user_anadd", r -> add(r, AUCTIONS, ADD_AUCTION, ADD_PICS));
        server.handle("user_anadd2", r -> add(r, AUCTIONS, ADD_AUCTION, VIDEO_PICS));
        server.handle("user_anedit", r -> edit(r, AUCTIONS, EDIT_PICS));
        server.handle("user_anedit2", r -> edit(r, AUCTIONS, VIDEO_PICS));
        server.handle("user_uanlist", PublishApi::auctionList);
        server.handle("user_delan", PublishApi::deleteAuction);
        server.handle("user_clist", PublishApi::collectionList);
        server.handle("user_delcollect", r -> delete(r, MarketApi.COLLECTIONS, "collectid", "未找到该收藏", "collectid", "source"));
    }

    /** The user's treasures, newest first: {id, name, picpath, video "1"/"0", count}. */
    private static Object goodsList(Request r) {
        if (!r.vcode("uid", "page", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        return Reply.page(r, "data", Store.newestFirst(r.store().find(GOODS, g -> uid.equals(Store.text(g, "uid")))), g -> {
            JsonObject item = new JsonObject();
            item.add("id", g.get("id"));
            item.add("name", g.get("name"));
            item.addProperty("picpath", Store.cover(g));
            item.addProperty("video", isVideo(g));
            item.add("count", g.get("count"));
            return item;
        });
    }

    /** A new treasure or auction of the user, with its pictures (and video) stored. */
    private static Object add(Request r, String table, String[] recipe, String[] picFields) {
        if (!r.vcode(recipe)) {
            return Reply.badVcode();
        }
        if (AccountApi.user(r.store(), r.get("uid")) == null) {
            return Reply.error("107", "用户不存在");
        }
        if (!r.files().containsKey("pic")) {
            return Reply.error("108", "请上传首页图片");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject row = new JsonObject();
        row.addProperty("uid", r.get("uid"));
        row.add("pics", new JsonArray());
        row.add("video", JsonNull.INSTANCE);
        row.addProperty("praisecount", 0);
        row.addProperty("time", now);
        fill(row, r, table, picFields);
        if (table.equals(AUCTIONS)) {
            row.addProperty("salemode", r.get("salemode"));
            row.addProperty("price", Store.text(row, "pricestart"));
            row.addProperty("start", now + WAIT);
            row.addProperty("deadline", now + WAIT + ("1".equals(r.get("salemode")) ? 1 : 7) * 24 * 3600);
            row.addProperty("status", "0");
            row.add("winner", JsonNull.INSTANCE);
            row.add("orderid", JsonNull.INSTANCE);
        }
        r.store().insert(table, row);
        return Reply.ok("上传成功");
    }

    /** Changes a treasure or auction; pictures and video sent replace the old ones. */
    private static Object edit(Request r, String table, String[] picFields) {
        if (!r.vcode("id", "source")) {
            return Reply.badVcode();
        }
        JsonObject row = r.store().get(table, r.get("id"));
        if (row == null) {
            return Reply.error("109", "未找到该宝贝");
        }
        fill(row, r, table, picFields);
        String id = r.get("id");
        if (table.equals(AUCTIONS) && r.store().first(MarketApi.BIDS, b -> id.equals(Store.text(b, "gid"))) == null) {
            row.addProperty("price", Store.text(row, "pricestart"));
        }
        return Reply.ok("修改成功");
    }

    /** The fields an upload and an edit both send, and the files they send. */
    private static void fill(JsonObject row, Request r, String table, String[] picFields) {
        row.addProperty("name", r.get("name"));
        row.addProperty("count", Integer.parseInt(r.get("count").trim()));
        row.addProperty("deliverfee", WalletApi.text(WalletApi.money(r.get("deliverfee"))));
        row.addProperty("material", r.get("material"));
        row.addProperty("style", r.get("style"));
        row.addProperty("descript", r.get("content"));
        if (table.equals(GOODS)) {
            row.addProperty("price", WalletApi.text(WalletApi.money(r.get("price"))));
        } else {
            row.addProperty("pricestart", WalletApi.text(WalletApi.money(r.get("pricestart"))));
            row.addProperty("priceinterval", WalletApi.text(WalletApi.money(r.get("priceinterval"))));
        }
        JsonArray pics = row.getAsJsonArray("pics");
        for (int i = 0; i < picFields.length; i++) {
            String url = r.saveFile(picFields[i]);
            if (url != null && i < pics.size()) {
                pics.set(i, new JsonPrimitive(url));
            } else if (url != null) {
                pics.add(url);
            }
        }
        String video = r.saveFile("video");
        if (video != null) {
            row.addProperty("video", video);
        }
    }

    /** Deletes the row whose id the field holds. */
    private static Object delete(Request r, String table, String field, String missing, String... recipe) {
        if (!r.vcode(recipe)) {
            return Reply.badVcode();
        }
        JsonObject row = r.store().get(table, r.get(field));
        if (row == null) {
            return Reply.error("109", missing);
        }
        r.store().delete(table, row.get("id").getAsInt());
        return Reply.ok("删除成功");
    }

    /** Cancels (deletes) an auction; a running one that has bids keeps its bidders' deposits and stays. */
    private static Object deleteAuction(Request r) {
        if (!r.vcode("source", "anid")) {
            return Reply.badVcode();
        }
        MarketApi.settle(r.store());
        JsonObject auction = r.store().get(AUCTIONS, r.get("anid"));
        if (auction == null) {
            return Reply.error("109", "未找到该拍卖");
        }
        String id = Store.text(auction, "id");
        if ("1".equals(Store.text(auction, "status"))
                && r.store().first(MarketApi.BIDS, b -> id.equals(Store.text(b, "gid"))) != null) {
            return Reply.error("110", "已有人出价，不能取消该拍卖");
        }
        r.store().delete(AUCTIONS, auction.get("id").getAsInt());
        return Reply.ok("删除成功");
    }

    /**
     * rtype 1: the user's auctions; rtype 2: the auctions the user bid on, with "oprice" the
     * user's highest bid. Newest first.
     */
    private static Object auctionList(Request r) {
        if (!r.vcode("uid", "rtype", "source", "page", "pagesize")) {
            return Reply.badVcode();
        }
        MarketApi.settle(r.store());
        String uid = r.get("uid");
        boolean mine = "1".equals(r.get("rtype"));
        List<JsonObject> bids = r.store().find(MarketApi.BIDS, b -> uid.equals(Store.text(b, "uid")));
        List<JsonObject> rows = r.store().find(AUCTIONS, a -> mine ? uid.equals(Store.text(a, "uid"))
                : bids.stream().anyMatch(b -> Store.text(a, "id").equals(Store.text(b, "gid"))));
        return Reply.page(r, "data", Store.newestFirst(rows), a -> {
            JsonObject item = new JsonObject();
            item.add("id", a.get("id"));
            item.add("goodsname", a.get("name"));
            item.addProperty("picpath", Store.cover(a));
            item.add("price", a.get("price"));
            item.addProperty("name", AccountApi.displayName(AccountApi.user(r.store(), Store.text(a, "uid"))));
            item.add("status", a.get("status"));
            item.add("salemode", a.get("salemode"));
            item.addProperty("video", isVideo(a));
            if (!mine) {
                item.addProperty("oprice", bids.stream().filter(b -> Store.text(a, "id").equals(Store.text(b, "gid")))
                        .map(b -> WalletApi.money(Store.text(b, "price"))).max(BigDecimal::compareTo)
                        .map(WalletApi::text).orElse(null));
            }
            return item;
        });
    }

    /**
     * ctype 1: the user's collections of goods, auctions and shows (those still there), newest
     * first, under "data"; ctype 2: the user's play collection (materials and styles) under "rs".
     */
    private static Object collectionList(Request r) {
        if (!r.vcode("uid", "ctype", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        Store store = r.store();
        if ("2".equals(r.get("ctype"))) {
            JsonArray rs = new JsonArray();
            for (JsonObject c : store.find(DiscoverApi.PLAY_COLLECTS, p -> uid.equals(Store.text(p, "uid")))) {
                boolean material = "4".equals(Store.text(c, "type"));
                JsonObject thing = material ? MarketApi.material(store, Store.text(c, "dataid"))
                        : MarketApi.style(store, Store.text(c, "dataid"));
                JsonObject item = new JsonObject();
                item.add("gid", c.get("dataid"));
                item.addProperty("gtype", material ? "1" : "2");
                item.add("gname", thing == null ? null : thing.get(material ? "mname" : "sname"));
                item.add("gpic", thing == null ? null : thing.get(material ? "mpic" : "spic"));
                rs.add(item);
            }
            return Reply.ok("", "rs", rs);
        }
        List<JsonObject> rows = store.find(MarketApi.COLLECTIONS,
                c -> uid.equals(Store.text(c, "uid")) && thing(store, c) != null);
        return Reply.page(r, "data", Store.newestFirst(rows), c -> {
            JsonObject thing = thing(store, c);
            boolean show = "3".equals(Store.text(c, "otype"));
            JsonObject material = MarketApi.material(store, Store.text(thing, "material"));
            JsonObject item = new JsonObject();
            item.add("collectid", c.get("id"));
            item.add("gid", c.get("gid"));
            item.add("selecttype", c.get("otype"));
            item.add("name", thing.get(show ? "topic" : "name"));
            item.addProperty("picpath", show ? Store.text(thing, "pic") : Store.cover(thing));
            item.add("pracount", thing.get("praisecount"));
            item.add("material", material == null ? null : material.get("mname"));
            item.add("salemode", thing.get("salemode"));
            return item;
        });
    }

    /** The good, auction or show a collection row points at, null when it is gone. */
    private static JsonObject thing(Store store, JsonObject collection) {
        String otype = Store.text(collection, "otype");
        String table = "1".equals(otype) ? GOODS : "2".equals(otype) ? AUCTIONS : ShowApi.SHOWS;
        return store.get(table, Store.text(collection, "gid"));
    }

    private static String isVideo(JsonObject row) {
        JsonElement video = row.get("video");
        return video == null || video.isJsonNull() ? "0" : "1";
    }
}
