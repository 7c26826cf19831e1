/*
 * Stand-in backend (see ApiServer): the shows (videos), their flowers and the recommended videos of the PHP API.
 * Shows are rows of the "shows" table: {uid, topic, material, style, define, pic, video, vdolength,
 * clickcount, praisecount, flowercount, time}.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class ShowApi {

    public static final String SHOWS = "shows";
    /** What one flower costs. */
    private static final BigDecimal FLOWER_PRICE = new BigDecimal("0.20");

    private ShowApi() {
    }

    public static void register(ApiServer server) {
        server.handle("swgoods_list", ShowApi::list);
        server.handle("swgoods_detail", ShowApi::detail);
        server.handle("send_flower", ShowApi::sendFlower);
        server.handle("user_buyflower", ShowApi::buyFlower);
        server.handle("getvideolist", ShowApi::videoList);
        server.handle("user_swadd", ShowApi::add);
        server.handle("user_uswlist", ShowApi::userList);
        server.handle("user_delsw", ShowApi::delete);
        server.handle("user_swedit", ShowApi::edit);
    }

    /** The show hall: order 1 newest shows, 2 most praised shows, 3 their owners by popularity. */
    private static Object list(Request r) {
        if (!r.vcode("order", "source", "page")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        List<JsonObject> shows = Store.newestFirst(store.all(SHOWS));
        List<JsonObject> items = new ArrayList<>();
        if ("3".equals(r.get("order"))) {
            List<JsonObject> owners = new ArrayList<>();
            for (JsonObject show : shows) {
                JsonObject owner = AccountApi.user(store, Store.text(show, "uid"));
                if (owner != null && !owners.contains(owner)) {
                    owners.add(owner);
                }
            }
            owners.sort(Comparator.comparingInt((JsonObject u) -> u.get("popular").getAsInt()).reversed());
            for (JsonObject owner : owners) {
                JsonObject item = new JsonObject();
                item.add("id", owner.get("id"));
                item.addProperty("name", AccountApi.displayName(owner));
                item.add("picpath", owner.get("photourl"));
                item.add("clickcount", owner.get("popular"));
                items.add(item);
            }
        } else {
            boolean praised = "2".equals(r.get("order"));
            if (praised) {
                shows.sort(Comparator.comparingInt((JsonObject s) -> s.get("praisecount").getAsInt()).reversed());
            }
            for (JsonObject show : shows) {
                JsonObject item = new JsonObject();
                item.add("id", show.get("id"));
                item.add("name", show.get("topic"));
                item.add("picpath", show.get("pic"));
                item.add("clickcount", show.get(praised ? "praisecount" : "clickcount"));
                item.add("shareurl", show.get("pic"));
                items.add(item);
            }
        }
        return Reply.page(r, "data", items);
    }

    /** One show as ShowdetailActivity and EditShowActivity read it; each call counts a click. */
    private static Object detail(Request r) {
        if (!r.vcode("sid", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject show = store.get(SHOWS, r.get("sid"));
        if (show == null) {
            return Reply.error("101", "秀宝不存在");
        }
        show.addProperty("clickcount", show.get("clickcount").getAsInt() + 1);
        JsonObject owner = AccountApi.user(store, Store.text(show, "uid"));
        JsonObject material = MarketApi.material(store, Store.text(show, "material"));
        JsonObject data = new JsonObject();
        data.add("id", show.get("id"));
        data.add("uid", show.get("uid"));
        data.addProperty("username", owner == null ? null : AccountApi.displayName(owner));
        data.add("userphoto", owner == null ? null : owner.get("photourl"));
        for (String key : new String[] {"topic", "material", "style", "define", "pic", "video", "vdolength",
                "clickcount", "praisecount", "flowercount"}) {
            data.add(key, show.get(key));
        }
        data.addProperty("material1", material == null ? null : Store.text(material, "mpid"));
        data.add("shareurl", show.get("pic"));
        return Reply.ok("", "data", data);
    }

    /** The user gives one of their flowers to the show; its owner gains popularity. */
    private static Object sendFlower(Request r) {
        if (!r.vcode("uid", "gid", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject user = AccountApi.user(store, r.get("uid"));
        JsonObject show = store.get(SHOWS, r.get("gid"));
        if (user == null || show == null) {
            return Reply.error("101", "秀宝不存在");
        }
        int flowers = Integer.parseInt(Store.text(user, "flowercount"));
        if (flowers <= 0) {
            return Reply.error("007", "您的鲜花不足，请先购买鲜花");
        }
        user.addProperty("flowercount", String.valueOf(flowers - 1));
        show.addProperty("flowercount", show.get("flowercount").getAsInt() + 1);
        JsonObject owner = AccountApi.user(store, Store.text(show, "uid"));
        if (owner != null) {
            owner.addProperty("popular", owner.get("popular").getAsInt() + 1);
        }
        return Reply.ok("送花成功");
    }

    /** Buys num flowers from the available balance, after the pay password. */
    private static Object buyFlower(Request r) {
        if (!r.vcode("uid", "num", "paypassword", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        String uid = r.get("uid");
        JsonObject user = AccountApi.user(store, uid);
        int num;
        try {
            num = Integer.parseInt(r.get("num"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (user == null || num <= 0) {
            return Reply.error("102", "请输入大于0的整数");
        }
        if (!AccountApi.checkPayPassword(store, uid, r.get("paypassword"))) {
            return Reply.error("103", "支付密码错误");
        }
        String cost = WalletApi.text(FLOWER_PRICE.multiply(BigDecimal.valueOf(num)));
        if (!WalletApi.move(store, uid, cost, "2", "购买鲜花", null, null)) {
            return Reply.error("104", "余额不足，请先充值");
        }
        user.addProperty("flowercount", String.valueOf(Integer.parseInt(Store.text(user, "flowercount")) + num));
        return Reply.ok("购买成功");
    }

    /** The recommended videos of the seed, in its order. */
    private static Object videoList(Request r) {
        if (!r.vcode("source", "page")) {
            return Reply.badVcode();
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement video : r.store().seed("videos").getAsJsonArray()) {
            videos.add(video.getAsJsonObject());
        }
        return Reply.page(r, "data", videos);
    }

    /** A new show of the user: cover and video files with topic, material, style and own definition. */
    private static Object add(Request r) {
        if (!r.vcode("uid", "material", "style", "videolength", "source")) {
            return Reply.badVcode();
        }
        if (AccountApi.user(r.store(), r.get("uid")) == null) {
            return Reply.error("107", "用户不存在");
        }
        String pic = r.saveFile("pic");
        String video = r.saveFile("video");
        if (pic == null || video == null) {
            return Reply.error("105", "请上传封面和视频");
        }
        JsonObject show = new JsonObject();
        show.addProperty("uid", r.get("uid"));
        show.addProperty("pic", pic);
        show.addProperty("video", video);
        show.addProperty("clickcount", 0);
        show.addProperty("praisecount", 0);
        show.addProperty("flowercount", 0);
        show.addProperty("time", System.currentTimeMillis() / 1000);
        fill(show, r);
        r.store().insert(SHOWS, show);
        return Reply.ok("上传成功");
    }

    /** The user's own shows, newest first. */
    private static Object userList(Request r) {
        if (!r.vcode("uid", "source", "page", "pagesize")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        String uid = r.get("uid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject show : Store.newestFirst(store.find(SHOWS, s -> Store.text(s, "uid").equals(uid)))) {
            JsonObject material = MarketApi.material(store, Store.text(show, "material"));
            JsonObject item = new JsonObject();
            item.add("id", show.get("id"));
            item.add("topic", show.get("topic"));
            item.add("picpath", show.get("pic"));
            item.addProperty("material", material == null ? null : Store.text(material, "mname"));
            item.add("vdolength", show.get("vdolength"));
            item.add("total", show.get("clickcount"));
            items.add(item);
        }
        return Reply.page(r, "data", items);
    }

    private static Object delete(Request r) {
        if (!r.vcode("source", "swid")) {
            return Reply.badVcode();
        }
        JsonObject show = r.store().get(SHOWS, r.get("swid"));
        if (show == null) {
            return Reply.error("101", "秀宝不存在");
        }
        r.store().delete(SHOWS, show.get("id").getAsInt());
        return Reply.ok("删除成功");
    }

    /** The owner's changes to a show; a file not sent keeps the old cover or video. */
    private static Object edit(Request r) {
        if (!r.vcode("sid", "material", "style", "source")) {
            return Reply.badVcode();
        }
        JsonObject show = r.store().get(SHOWS, r.get("sid"));
        if (show == null) {
            return Reply.error("101", "秀宝不存在");
        }
        if (!Store.text(show, "uid").equals(r.get("uid"))) {
            return Reply.error("106", "只能修改自己的秀宝");
        }
        for (String field : new String[] {"pic", "video"}) {
            String url = r.saveFile(field);
            if (url != null) {
                show.addProperty(field, url);
            }
        }
        fill(show, r);
        return Reply.ok("修改成功");
    }

    /** The text fields that adding and editing send. */
    private static void fill(JsonObject show, Request r) {
        show.addProperty("topic", r.get("topic"));
        show.addProperty("material", r.get("material"));
        show.addProperty("style", r.get("style"));
        show.addProperty("define", r.get("udefine"));
        show.addProperty("vdolength", r.get("videolength"));
    }
}
