/*
 * Stand-in backend (see ApiServer): discover (people, shops and antique cities near a place), the owners' pages and counts, and the play collection of the PHP API.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers the discover, owner-page and play-collection calls from the in-memory Store: register
 * maps each API name to a static handler, and each handler first checks the request's vcode over
 * its named parameters, then reads or changes Store tables. Discover entries live in FOUND, one
 * per user and type, and nearUser maps the asked types 1, 3 and 4 to the stored 1, 2 and 3. The
 * listings sort rows by great-circle distance from the asked place before Reply.page cuts out the
 * page. The count and auction-list calls run MarketApi.settle first, and collectVolAdd checks
 * every sent item before deleting the user's old rows.
 */
public final class DiscoverApi {

    /** The play tab's items: {uid, dataid (int), type 4 material / 5 style}. */
    public static final String PLAY_COLLECTS = "play_collects";
    /** Users added to discover: {uid, type "1" 玩友 / "2" 文玩店 / "3" 微商, material (level-2 mid), name, lat, lng}. */
    public static final String FOUND = "found_entries";
    /** Antique cities: {uid, name, pic, mobile, lat, lng}; no call of the app adds one. */
    public static final String CITIES = "found_cities";

    private DiscoverApi() {
    }

    public static void register(ApiServer server) {
        server.handle("found_addme", DiscoverApi::addMe);
        server.handle("found_nearuser", DiscoverApi::nearUser);
        server.handle("found_relocation", DiscoverApi::relocation);
        server.handle("getdistance", DiscoverApi::distance);
        server.handle("found_citystore", DiscoverApi::cityStore);
        server.handle("user_getcountinfo", DiscoverApi::countInfo);
        server.handle("ugoods_count", DiscoverApi::goodsCount);
        server.handle("umt_list", DiscoverApi::umtList);
        server.handle("usw_list", DiscoverApi::uswList);
        server.handle("uan_list", DiscoverApi::uanList);
        server.handle("material_listall", DiscoverApi::materialListAll);
        server.handle("user_collectvoladd", DiscoverApi::collectVolAdd);
        server.handle("common_list", DiscoverApi::commonList);
    }

    /** Adds the user at the place as a collector, shop or WeChat seller (one entry per type: a new one replaces it). */
    static Object addMe(Request r) {
        if (!r.vcode("uid", "material", "lat", "lng", "type", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        String type = r.get("type");
        JsonObject material = MarketApi.material(r.store(), r.get("material"));
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        if (AccountApi.user(r.store(), uid) == null || !List.of("1", "2", "3").contains(type) || material == null
                || "0".equals(Store.text(material, "mpid")) || lat == null || lng == null) {
            return Reply.error("008", "添加失败");
        }
        for (JsonObject old : r.store().find(FOUND, e -> uid.equals(Store.text(e, "uid")) && type.equals(Store.text(e, "type")))) {
            r.store().delete(FOUND, old.get("id").getAsInt());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", uid);
        entry.addProperty("type", type);
        entry.addProperty("material", r.get("material"));
        entry.addProperty("name", r.get("name"));
        entry.addProperty("mobile", r.get("mobile"));
        entry.addProperty("lat", lat);
        entry.addProperty("lng", lng);
        r.store().insert(FOUND, entry);
        return Reply.ok("添加成功");
    }

    /** The entries of one kind (asked as 1 玩友, 3 文玩店, 4 微商), of the material if given, nearest first. */
    static Object nearUser(Request r) {
        if (!r.vcode("type", "lat", "lng", "page", "source")) {
            return Reply.badVcode();
        }
        String type = switch (String.valueOf(r.get("type"))) {
            case "1" -> "1";
            case "3" -> "2";
            case "4" -> "3";
            default -> null;
        };
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        if (type == null || lat == null || lng == null) {
            return Reply.error("008", "参数错误");
        }
        String material = noFilter(r.get("material")) ? null : r.get("material");
        List<JsonObject> entries = r.store().find(FOUND, e -> type.equals(Store.text(e, "type"))
                && (material == null || material.equals(Store.text(e, "material"))));
        return Reply.page(r, "data", nearestFirst(entries, lat, lng), e -> {
            JsonObject user = AccountApi.user(r.store(), Store.text(e, "uid"));
            JsonObject mat = MarketApi.material(r.store(), Store.text(e, "material"));
            JsonObject item = new JsonObject();
            item.addProperty("userid", Store.text(e, "uid"));
            item.add("userphoto", user.get("photourl"));
            item.add("foundname", e.get("name"));
            item.add("usermobile", e.get("mobile"));
            item.addProperty("mname", mat == null ? null : Store.text(mat, "mname"));
            item.addProperty("distance", distanceText(km(lat, lng, e)));
            item.add("lat", e.get("lat"));
            item.add("lng", e.get("lng"));
            return item;
        });
    }

    /** Moves all of the user's entries to the place. */
    static Object relocation(Request r) {
        if (!r.vcode("uid", "lat", "lng", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        List<JsonObject> entries = r.store().find(FOUND, e -> Store.text(e, "uid").equals(uid));
        if (entries.isEmpty() || lat == null || lng == null) {
            return Reply.error("008", "重新添加失败");
        }
        for (JsonObject entry : entries) {
            entry.addProperty("lat", lat);
            entry.addProperty("lng", lng);
        }
        return Reply.ok("重新添加成功");
    }

    /** How far (km) the place is from where the user last added himself. */
    static Object distance(Request r) {
        if (!r.vcode("uid", "lat", "lng", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        List<JsonObject> entries = r.store().find(FOUND, e -> Store.text(e, "uid").equals(uid));
        if (entries.isEmpty() || lat == null || lng == null) {
            return Reply.error("008", "您还没有添加到发现");
        }
        JsonObject data = new JsonObject();
        data.addProperty("distance", Math.round(km(lat, lng, entries.get(entries.size() - 1)) * 100) / 100.0);
        return Reply.ok("", "data", data);
    }

    /** The antique cities, nearest first. */
    static Object cityStore(Request r) {
        if (!r.vcode("lat", "lng", "page", "source")) {
            return Reply.badVcode();
        }
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        if (lat == null || lng == null) {
            return Reply.error("008", "参数错误");
        }
        return Reply.page(r, "data", nearestFirst(r.store().all(CITIES), lat, lng), c -> {
            JsonObject item = new JsonObject();
            item.addProperty("userid", Store.text(c, "uid"));
            item.add("name", c.get("name"));
            item.add("pic", c.get("pic"));
            item.add("mobile", c.get("mobile"));
            item.addProperty("distance", distanceText(km(lat, lng, c)));
            item.add("lat", c.get("lat"));
            item.add("lng", c.get("lng"));
            return item;
        });
    }

    /** The box's counts: the user's goods, shows, auctions and collections. */
    static Object countInfo(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        if (AccountApi.user(r.store(), uid) == null) {
            return Reply.error("107", "用户不存在");
        }
        MarketApi.settle(r.store());
        JsonObject data = new JsonObject();
        data.addProperty("mtcount", owned(r.store(), PublishApi.GOODS, uid).size());
        data.addProperty("swcount", owned(r.store(), ShowApi.SHOWS, uid).size());
        data.addProperty("ancount", owned(r.store(), PublishApi.AUCTIONS, uid).size());
        data.addProperty("colcount", owned(r.store(), MarketApi.COLLECTIONS, uid).size());
        return Reply.ok("", "data", data);
    }

    /** The owner's page head: counts of goods, auctions, shows and sales done, the photo and name. */
    static Object goodsCount(Request r) {
        if (!r.vcode("uid", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        JsonObject user = AccountApi.user(r.store(), uid);
        if (user == null) {
            return Reply.error("107", "用户不存在");
        }
        MarketApi.settle(r.store());
        JsonObject data = new JsonObject();
        data.addProperty("mtcount", owned(r.store(), PublishApi.GOODS, uid).size());
        data.addProperty("ancount", owned(r.store(), PublishApi.AUCTIONS, uid).size());
        data.addProperty("swcount", owned(r.store(), ShowApi.SHOWS, uid).size());
        data.addProperty("uocount", r.store().find(OrderApi.ORDERS,
                o -> uid.equals(Store.text(o, "seller")) && "3".equals(Store.text(o, "status"))).size());
        data.add("upic", user.get("photourl"));
        data.addProperty("uname", AccountApi.displayName(user));
        return Reply.ok("", "data", data);
    }

    /** The owner's market goods, newest first. */
    static Object umtList(Request r) {
        if (!r.vcode("uid", "page", "source")) {
            return Reply.badVcode();
        }
        return Reply.page(r, "rs", Store.newestFirst(owned(r.store(), PublishApi.GOODS, r.get("uid"))), g -> {
            JsonObject item = new JsonObject();
            item.addProperty("mtgid", Store.text(g, "id"));
            item.add("mtgname", g.get("name"));
            item.add("mtgpraise", g.get("praisecount"));
            item.add("mtgprice", g.get("price"));
            item.addProperty("mtgpicpath", Store.cover(g));
            item.add("mtgcount", g.get("count"));
            return item;
        });
    }

    /** The owner's shows, newest first. */
    static Object uswList(Request r) {
        if (!r.vcode("uid", "page", "source")) {
            return Reply.badVcode();
        }
        return Reply.page(r, "rs", Store.newestFirst(owned(r.store(), ShowApi.SHOWS, r.get("uid"))), s -> {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.text(s, "id"));
            item.add("name", s.get("topic"));
            item.add("picpath", s.get("pic"));
            item.add("clickcount", s.get("clickcount"));
            item.add("shareurl", s.get("pic"));
            return item;
        });
    }

    /** The owner's auctions, newest first. */
    static Object uanList(Request r) {
        if (!r.vcode("uid", "page", "source")) {
            return Reply.badVcode();
        }
        MarketApi.settle(r.store());
        return Reply.page(r, "rs", Store.newestFirst(owned(r.store(), PublishApi.AUCTIONS, r.get("uid"))), a -> {
            JsonObject item = new JsonObject();
            item.addProperty("gid", Store.text(a, "id"));
            item.add("gname", a.get("name"));
            item.add("gsalemode", a.get("salemode"));
            item.addProperty("gpicpath", Store.cover(a));
            item.add("gprice", a.get("price"));
            item.add("gpracount", a.get("praisecount"));
            return item;
        });
    }

    /** Every level-2 material by its level-1 group, then the styles, each marked when in the user's play collection. */
    static Object materialListAll(Request r) {
        if (!r.vcode("source", "uid")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        List<JsonObject> collected = r.store().find(PLAY_COLLECTS, c -> Store.text(c, "uid").equals(uid));
        JsonArray materials = r.store().seed("materials").getAsJsonArray();
        JsonArray rs = new JsonArray();
        for (JsonElement e : materials) {
            JsonObject one = e.getAsJsonObject();
            if (!"0".equals(Store.text(one, "mpid"))) {
                continue;
            }
            JsonArray datas = new JsonArray();
            for (JsonElement f : materials) {
                JsonObject two = f.getAsJsonObject();
                if (Store.text(one, "mid").equals(Store.text(two, "mpid"))) {
                    datas.add(data(two, "mid", "mname", "mpic", 4, collected));
                }
            }
            rs.add(group(Store.text(one, "mid"), Store.text(one, "mname"), 4, datas));
        }
        JsonArray styles = new JsonArray();
        for (JsonElement e : r.store().seed("styles").getAsJsonArray()) {
            styles.add(data(e.getAsJsonObject(), "sid", "sname", "spic", 5, collected));
        }
        rs.add(group("0", "风格", 5, styles));
        return Reply.ok("", "rs", rs);
    }

    /** Replaces the user's play collection with the items sent (Base64 of [{"dataid":n,"type":4|5}], at most 8). */
    static Object collectVolAdd(Request r) {
        if (!r.vcode("uid", "collect", "source")) {
            return Reply.badVcode();
        }
        String uid = r.get("uid");
        JsonArray items;
        try {
            items = JsonParser.parseString(new String(Base64.getDecoder().decode(r.get("collect")),
                    StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.error("008", "收藏失败");
        }
        if (AccountApi.user(r.store(), uid) == null) {
            return Reply.error("107", "用户不存在");
        }
        if (items.size() > 8) {
            return Reply.error("008", "最多只能收藏8个器物");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String dataid = Store.text(item, "dataid");
            String type = Store.text(item, "type");
            JsonObject thing = "4".equals(type) ? MarketApi.material(r.store(), dataid)
                    : "5".equals(type) ? MarketApi.style(r.store(), dataid) : null;
            if (thing == null || "0".equals(Store.text(thing, "mpid"))) {
                return Reply.error("008", "收藏失败");
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("dataid", Integer.parseInt(dataid));
            row.addProperty("type", Integer.parseInt(type));
            rows.add(row);
        }
        for (JsonObject old : r.store().find(PLAY_COLLECTS, c -> Store.text(c, "uid").equals(uid))) {
            r.store().delete(PLAY_COLLECTS, old.get("id").getAsInt());
        }
        for (JsonObject row : rows) {
            r.store().insert(PLAY_COLLECTS, row);
        }
        return Reply.ok("收藏成功");
    }

    /** The announcements; a url given as a path is on this server. */
    static Object commonList(Request r) {
        if (!r.vcode("source")) {
            return Reply.badVcode();
        }
        JsonArray data = r.store().seed("notices").getAsJsonArray();
        for (JsonElement e : data) {
            String url = Store.text(e.getAsJsonObject(), "url");
            if (url != null && url.startsWith("/")) {
                e.getAsJsonObject().addProperty("url", r.url() + url);
            }
        }
        return Reply.ok("", "data", data);
    }

    private static JsonObject data(JsonObject thing, String id, String name, String pic, int type,
            List<JsonObject> collected) {
        String dataid = Store.text(thing, id);
        JsonObject data = new JsonObject();
        data.addProperty("dataid", dataid);
        data.add("dataname", thing.get(name));
        data.add("datapic", thing.get(pic));
        data.addProperty("iscollect", collected.stream().anyMatch(c -> Store.text(c, "dataid").equals(dataid)
                && c.get("type").getAsInt() == type) ? 1 : 0);
        return data;
    }

    private static JsonObject group(String mid, String mname, int mtype, JsonArray datas) {
        JsonObject group = new JsonObject();
        group.addProperty("mid", mid);
        group.addProperty("mname", mname);
        group.addProperty("mtype", mtype);
        group.add("datas", datas);
        return group;
    }

    /** The rows of the table that belong to the user (its "uid"). */
    private static List<JsonObject> owned(Store store, String table, String uid) {
        return store.find(table, row -> uid != null && uid.equals(Store.text(row, "uid")));
    }

    private static List<JsonObject> nearestFirst(List<JsonObject> rows, double lat, double lng) {
        rows.sort(Comparator.comparingDouble(row -> km(lat, lng, row)));
        return rows;
    }

    /** Great-circle distance in km from the place to the row's lat, lng. */
    private static double km(double lat, double lng, JsonObject row) {
        double lat2 = row.get("lat").getAsDouble();
        double lng2 = row.get("lng").getAsDouble();
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String distanceText(double km) {
        return String.format(Locale.ROOT, "%.1fkm", km);
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean noFilter(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }
}
