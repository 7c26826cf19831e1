/*
 * Stand-in backend (see ApiServer): orders, their payment, shipping, receipt and refunds of the PHP API.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class OrderApi {

    public static final String ORDERS = "orders";
    public static final String REFUNDS = "refunds";
    /** Requests for customer service: {oid, uid, name, mobile, tencent, info, time}. */
    public static final String SERVICES = "services";

    private static final long DAY = 24 * 3600;

    /** What each status is called (detail pageinfo, list statuinfo). */
    private static final Map<String, String> STATUS_TEXTS = Map.ofEntries(
            Map.entry("6", "待付款"), Map.entry("5", "已取消"), Map.entry("1", "待发货"),
            Map.entry("7", "已发货"), Map.entry("3", "交易成功"), Map.entry("04", "申请退款中"),
            Map.entry("05", "申请退货中"), Map.entry("8", "客服介入中"), Map.entry("14", "退款成功"),
            Map.entry("15", "等待买家退货"), Map.entry("-15", "卖家拒绝退款"), Map.entry("25", "买家已退货"),
            Map.entry("35", "退款成功"), Map.entry("-35", "卖家拒绝退款"), Map.entry("-24", "买家撤销退款"),
            Map.entry("-25", "买家撤销退款"), Map.entry("44", "退款成功"), Map.entry("45", "退款完成"));
    /** The statuses of each user_orderlist rtype (999 = all). */
    private static final Map<String, List<String>> RTYPES = Map.of(
            "1", List.of("6"), "2", List.of("1", "-24"), "3", List.of("7", "-25"), "4", List.of("3"),
            "5", List.of("04", "05", "8", "14", "15", "-15", "25", "35", "-35", "44", "45"));
    /** Reason texts by index 1.. : the buyer's (refund type 1 before shipping, 2 after) and the seller's refusals (user_refund_do 3, 4). */
    private static final List<String> BEFORE_REASONS = List.of("卖家缺货", "拍错了/订单信息错误", "不想要了", "用户自己说明原因");
    private static final List<String> AFTER_REASONS = List.of("不喜欢", "与描述不符", "认为是假货", "其他");
    private static final List<String> REFUSE_REASONS = List.of("超时", "其他");
    private static final List<String> REFUSE_RETURN_REASONS = List.of("超时", "影响二次销售", "收到与发货不符", "其他");

    private OrderApi() {
    }

    public static void register(ApiServer server) {
        server.handle("order_submit", OrderApi::submit);
        server.handle("order_pay", OrderApi::pay);
        server.handle("user_orderlist", OrderApi::list);
        server.handle("user_orderdetail", OrderApi::detail);
        server.handle("getcouriercompany", OrderApi::couriers);
        server.handle("goods_deliver", OrderApi::deliver);
        server.handle("user_refund", OrderApi::refund);
        server.handle("user_refund_do", OrderApi::refundDo);
        server.handle("submit_service", OrderApi::service);
    }

    /**
     * A new unpaid order (status 6) of the buyer for the good (gtype "1", its count goes down by
     * one) or the auction won (gtype "2"): the item's price plus its delivery fee, to the receiver.
     */
    public static JsonObject create(Store store, String buyer, String gtype, JsonObject item, String name,
            String mobile, String address) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject order = new JsonObject();
        order.addProperty("gtype", gtype);
        order.addProperty("gid", Store.text(item, "id"));
        order.addProperty("goodsname", Store.text(item, "name"));
        order.addProperty("goodspic", item.has("pics") && item.getAsJsonArray("pics").size() > 0
                ? item.getAsJsonArray("pics").get(0).getAsString() : null);
        order.addProperty("price", WalletApi.text(WalletApi.money(Store.text(item, "price"))
                .add(WalletApi.money(Store.text(item, "deliverfee")))));
        order.addProperty("seller", Store.text(item, "uid"));
        order.addProperty("buyer", buyer);
        order.addProperty("salemode", Store.text(item, "salemode"));
        order.addProperty("name", name);
        order.addProperty("mobile", mobile);
        order.addProperty("address", address);
        order.addProperty("status", "6");
        order.addProperty("time", now);
        order.add("paytime", null);
        order.addProperty("finishtime", "");
        order.addProperty("limittime", now + 24 * 3600);
        order = store.insert(ORDERS, order);
        order.addProperty("ordernum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.text(order, "id"));
        if (gtype.equals("1")) {
            item.addProperty("count", item.get("count").getAsInt() - 1);
        }
        return order;
    }

    /** Orders the good for uid, to the default address (otype 1, aid) or the one typed in (otype 2). */
    static Object submit(Request r) {
        if (!r.vcode("id", "uid", "type", "otype", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject good = store.get(PublishApi.GOODS, r.get("id"));
        if (good == null || good.get("count").getAsInt() <= 0) {
            return Reply.error("015", "商品已经下架");
        }
        String uid = r.get("uid");
        if (AccountApi.user(store, uid) == null) {
            return Reply.error("107", "用户不存在");
        }
        String name = r.get("name");
        String mobile = r.get("mobile");
        String address = r.get("address");
        if ("1".equals(r.get("otype"))) {
            JsonObject receiver = store.get(WalletApi.ADDRESSES, r.get("aid"));
            if (receiver == null || !uid.equals(Store.text(receiver, "uid"))) {
                return Reply.error("016", "收货地址不存在");
            }
            name = Store.text(receiver, "name");
            mobile = Store.text(receiver, "mobile");
            address = Store.text(receiver, "address");
        }
        JsonObject order = create(store, uid, "1", good, name, mobile, address);
        JsonObject data = new JsonObject();
        data.add("orderid", order.get("id"));
        data.add("goodsname", order.get("goodsname"));
        data.add("price", order.get("price"));
        return Reply.ok("下单成功", "data", data);
    }

    /** Pays the unpaid order from the balance (paypassword) or through a gateway (paytype 2 Alipay / 3 WeChat, tradeno). */
    static Object pay(Request r) {
        boolean byBalance = r.get("paypassword") != null;
        if (byBalance ? !r.vcode("uid", "orderid", "paypassword", "source")
                : !r.vcode("uid", "orderid", "paytype", "tradeno", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        String uid = r.get("uid");
        JsonObject order = store.get(ORDERS, r.get("orderid"));
        if (order == null || !uid.equals(Store.text(order, "buyer")) || !"6".equals(Store.text(order, "status"))) {
            return Reply.error("017", "该订单不能付款");
        }
        if (byBalance) {
            if (!AccountApi.checkPayPassword(store, uid, r.get("paypassword"))) {
                return Reply.error("121", "支付密码错误");
            }
            if (!WalletApi.move(store, uid, Store.text(order, "price"), "2", "购买宝贝", Store.text(order, "goodsname"),
                    Store.text(order, "seller"))) {
                return Reply.error("018", "余额不足");
            }
            order.addProperty("paytype", "1");
        } else {
            String paytype = r.get("paytype");
            if (!("2".equals(paytype) || "3".equals(paytype)) || r.get("tradeno") == null || r.get("tradeno").isEmpty()) {
                return Reply.error("019", "支付未完成");
            }
            order.addProperty("paytype", paytype);
            order.addProperty("tradeno", r.get("tradeno"));
            // the gateway took the money, not the balance: only the expense row of the buyer's log
            JsonObject log = new JsonObject();
            log.addProperty("uid", uid);
            log.addProperty("type", "2");
            log.addProperty("name", "购买宝贝");
            log.add("fee", order.get("price"));
            log.addProperty("time", now());
            log.add("goodsname", order.get("goodsname"));
            log.add("otheruid", order.get("seller"));
            store.insert(WalletApi.LOGS, log);
        }
        order.addProperty("paytime", now());
        step(store, order, "1", 3 * DAY, uid);
        return Reply.ok("支付成功");
    }

    /** The orders uid bought (otype 1) or sold (otype 2) with the statuses of rtype, newest first, a page of them. */
    static Object list(Request r) {
        if (!r.vcode("uid", "page", "rtype", "otype", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        MarketApi.settle(store);
        String uid = r.get("uid");
        String side = "2".equals(r.get("otype")) ? "seller" : "buyer";
        List<String> statuses = RTYPES.get(r.get("rtype"));
        List<JsonObject> orders = store.find(ORDERS, o -> uid.equals(Store.text(o, side))
                && (statuses == null || statuses.contains(Store.text(o, "status"))));
        return Reply.page(r, "data", Store.newestFirst(orders), order -> {
            JsonObject row = new JsonObject();
            row.add("orderid", order.get("id"));
            row.add("goodsid", order.get("gid"));
            row.add("goodsfee", order.get("price"));
            row.addProperty("statuinfo", STATUS_TEXTS.get(Store.text(order, "status")));
            for (String key : new String[] {"goodsname", "goodspic", "ordernum", "salemode", "status"}) {
                row.add(key, order.get(key));
            }
            addPeople(store, order, row);
            return row;
        });
    }

    /** The order as its buyer (pagetype 2) or seller (pagetype 1) sees it, with its refund. */
    static Object detail(Request r) {
        if (!r.vcode("uid", "oid", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        MarketApi.settle(store);
        String uid = r.get("uid");
        JsonObject order = store.get(ORDERS, r.get("oid"));
        if (order == null || !(uid.equals(Store.text(order, "seller")) || uid.equals(Store.text(order, "buyer")))) {
            return Reply.error("020", "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.add("orderid", order.get("id"));
        data.addProperty("pagetype", uid.equals(Store.text(order, "seller")) ? 1 : 2);
        data.addProperty("pageinfo", STATUS_TEXTS.get(Store.text(order, "status")));
        data.add("username", order.get("name"));
        data.addProperty("islimit", 0);
        for (String key : new String[] {"goodsname", "goodspic", "ordernum", "time", "paytime", "limittime", "finishtime",
                "price", "mobile", "address", "courier", "tracknumber", "refundaddr", "status"}) {
            data.add(key, order.get(key));
        }
        addPeople(store, order, data);
        JsonObject refund = refundOf(store, order);
        JsonObject f = refund != null ? refund : new JsonObject();
        data.add("refundid", f.get("id"));
        data.add("refundreason", f.get("reason"));
        data.add("refundinfo", f.get("info"));
        data.add("refundpic", refund != null ? f.get("pics") : new JsonArray());
        data.add("recourier", f.get("recourier"));
        data.add("retracknumberr", f.get("retracknumber"));
        data.add("refusereason", f.get("refusereason"));
        data.add("refauseinfo", f.get("refuseinfo"));
        data.add("refausepic", refund != null ? f.get("refusepics") : new JsonArray());
        return Reply.ok("", "data", data);
    }

    static Object couriers(Request r) {
        if (!r.vcode("source")) {
            return Reply.badVcode();
        }
        return Reply.ok("", "rs", r.store().seed("couriers"));
    }

    /** request 1: the seller ships (courier, tracknumber, refundaddr); 2: the buyer confirms receipt and the seller is paid; 3: the buyer cancels the unpaid order. */
    static Object deliver(Request r) {
        if (!r.vcode("oid", "request", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject order = store.get(ORDERS, r.get("oid"));
        String status = order == null ? "" : Store.text(order, "status");
        String request = String.valueOf(r.get("request"));
        if (request.equals("1") && List.of("1", "-24", "04").contains(status)) {
            order.addProperty("courier", r.get("courier"));
            order.addProperty("tracknumber", r.get("tracknumber"));
            order.addProperty("refundaddr", r.get("refundaddr"));
            step(store, order, "7", 10 * DAY, Store.text(order, "seller"));
            return Reply.ok("发货成功");
        } else if (request.equals("2") && List.of("7", "-25").contains(status)) {
            order.addProperty("finishtime", now());
            WalletApi.move(store, Store.text(order, "seller"), Store.text(order, "price"), "1", "出售宝贝",
                    Store.text(order, "goodsname"), Store.text(order, "buyer"));
            step(store, order, "3", 0, Store.text(order, "buyer"));
            return Reply.ok("确认收货成功");
        } else if (request.equals("3") && status.equals("6")) {
            JsonObject good = "1".equals(Store.text(order, "gtype")) ? store.get(PublishApi.GOODS, Store.text(order, "gid")) : null;
            if (good != null) {
                good.addProperty("count", good.get("count").getAsInt() + 1);
            }
            step(store, order, "5", 0, Store.text(order, "buyer"));
            return Reply.ok("订单取消成功");
        }
        return Reply.error("021", "订单当前状态不能进行该操作");
    }

    /**
     * The buyer asks for a refund before shipping (type 1) or to return the goods after (type 2),
     * with a reason (returntype 1..4), text and up to five pictures. UserListGoodsReturnActivity
     * sends only oid: its reasons are those before shipping.
     */
    static Object refund(Request r) {
        boolean standAlone = r.get("orderid") == null;
        if (standAlone ? !r.vcode("oid", "returntype", "source") : !r.vcode("userid", "orderid", "returntype", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject order = store.get(ORDERS, r.get(standAlone ? "oid" : "orderid"));
        String type = standAlone ? "1" : String.valueOf(r.get("type"));
        String status = order == null ? "" : Store.text(order, "status");
        if (order == null || !standAlone && !Store.text(order, "buyer").equals(r.get("userid"))
                || !(type.equals("1") && status.equals("1") || type.equals("2") && status.equals("7"))) {
            return Reply.error("024", "该订单不能申请退款");
        }
        String reason = reason(type.equals("1") ? BEFORE_REASONS : AFTER_REASONS, r.get("returntype"));
        if (reason == null) {
            return Reply.error("025", "请选择原因");
        }
        JsonObject refund = refundOf(store, order);
        if (refund == null) {
            refund = new JsonObject();
            refund.add("orderid", order.get("id"));
            store.insert(REFUNDS, refund);
        }
        refund.add("uid", order.get("buyer"));
        refund.addProperty("type", type);
        refund.addProperty("reason", reason);
        refund.addProperty("info", r.get("returncontent"));
        refund.add("pics", pics(r));
        for (String key : new String[] {"recourier", "retracknumber", "reinfo", "refusereason", "refuseinfo"}) {
            refund.add(key, null);
        }
        refund.add("refusepics", new JsonArray());
        step(store, order, type.equals("1") ? "04" : "05", 3 * DAY, Store.text(order, "buyer"));
        return Reply.ok("申请成功");
    }

    /**
     * A step of the refund: the seller agrees (1: refunded before shipping, else the buyer sends
     * the goods back; 2: refunded after getting them back) or refuses (3 after shipping, 4 after
     * getting them back; reason, text, pictures), the buyer withdraws (5) or sends the goods back (6).
     */
    static Object refundDo(Request r) {
        if (!r.vcode("userid", "refundid", "status", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        JsonObject refund = store.get(REFUNDS, r.get("refundid"));
        JsonObject order = refund == null ? null : store.get(ORDERS, Store.text(refund, "orderid"));
        if (order == null) {
            return Reply.error("026", "退款申请不存在");
        }
        String action = String.valueOf(r.get("status"));
        String status = Store.text(order, "status");
        String seller = Store.text(order, "seller");
        String buyer = Store.text(order, "buyer");
        if (!String.valueOf(r.get("userid")).equals(List.of("1", "2", "3", "4").contains(action) ? seller : buyer)) {
            return Reply.error("027", "您不能进行该操作");
        }
        if (action.equals("1") && status.equals("04") || action.equals("2") && List.of("25", "-35").contains(status)) {
            WalletApi.move(store, buyer, Store.text(order, "price"), "1", "退款", Store.text(order, "goodsname"), seller);
            step(store, order, action.equals("1") ? "14" : "35", 0, seller);
        } else if (action.equals("1") && List.of("05", "-15").contains(status)) {
            step(store, order, "15", 2 * DAY, seller);
        } else if (action.equals("3") && status.equals("05") || action.equals("4") && status.equals("25")) {
            String reason = reason(action.equals("3") ? REFUSE_REASONS : REFUSE_RETURN_REASONS, r.get("refusereason"));
            if (reason == null) {
                return Reply.error("025", "请选择原因");
            }
            refund.addProperty("refusereason", reason);
            refund.addProperty("refuseinfo", r.get("refuseinfo"));
            refund.add("refusepics", pics(r));
            step(store, order, action.equals("3") ? "-15" : "-35", 0, seller);
        } else if (action.equals("5") && status.equals("04")) {
            step(store, order, "-24", 3 * DAY, buyer);
        } else if (action.equals("5") && List.of("05", "15", "-15", "25", "-35").contains(status)) {
            step(store, order, "-25", 10 * DAY, buyer);
        } else if (action.equals("6") && status.equals("15")) {
            refund.addProperty("recourier", r.get("courier"));
            refund.addProperty("retracknumber", r.get("tracknumber"));
            refund.addProperty("reinfo", r.get("refuseinfo"));
            step(store, order, "25", 3 * DAY, buyer);
        } else {
            return Reply.error("021", "订单当前状态不能进行该操作");
        }
        return Reply.ok("操作成功");
    }

    /** Buyer or seller asks customer service to step in after the seller refused a refund. */
    static Object service(Request r) {
        if (!r.vcode("oid", "uid", "source")) {
            return Reply.badVcode();
        }
        Store store = r.store();
        String uid = r.get("uid");
        JsonObject order = store.get(ORDERS, r.get("oid"));
        if (order == null || !(uid.equals(Store.text(order, "seller")) || uid.equals(Store.text(order, "buyer")))) {
            return Reply.error("020", "订单不存在");
        }
        if (!List.of("-15", "-35").contains(Store.text(order, "status"))) {
            return Reply.error("021", "订单当前状态不能进行该操作");
        }
        JsonObject service = new JsonObject();
        service.add("oid", order.get("id"));
        for (String key : new String[] {"uid", "name", "mobile", "tencent", "info"}) {
            service.addProperty(key, r.get(key));
        }
        service.addProperty("time", now());
        store.insert(SERVICES, service);
        step(store, order, "8", 0, uid);
        return Reply.ok("客服已经介入");
    }

    /** Sets the order's status and the deadline of the new step (0: keeps the old one), and tells the other side. */
    private static void step(Store store, JsonObject order, String status, long limit, String actor) {
        order.addProperty("status", status);
        if (limit > 0) {
            order.addProperty("limittime", now() + limit);
        }
        String other = actor.equals(Store.text(order, "buyer")) ? Store.text(order, "seller") : Store.text(order, "buyer");
        AccountApi.addMessage(store, other, "订单" + Store.text(order, "ordernum") + "：" + STATUS_TEXTS.get(status));
    }

    private static void addPeople(Store store, JsonObject order, JsonObject row) {
        row.add("goodsseller", order.get("seller"));
        row.add("goodsbuyer", order.get("buyer"));
        row.addProperty("sellername", AccountApi.displayName(AccountApi.user(store, Store.text(order, "seller"))));
        row.addProperty("buyername", AccountApi.displayName(AccountApi.user(store, Store.text(order, "buyer"))));
    }

    private static JsonObject refundOf(Store store, JsonObject order) {
        return store.first(REFUNDS, f -> Store.text(f, "orderid").equals(Store.text(order, "id")));
    }

    /** The text of the reason sent as its index 1.., null when there is none such. */
    private static String reason(List<String> reasons, String index) {
        try {
            return reasons.get(Integer.parseInt(String.valueOf(index).trim()) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The pictures sent as file1..file5, stored; their URLs. */
    private static JsonArray pics(Request r) {
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= 5; i++) {
            String url = r.saveFile("file" + i);
            if (url != null) {
                pics.add(url);
            }
        }
        return pics;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
