/*
 * Stand-in backend (see ApiServer): orders, their payment, shipping, receipt and refunds of the PHP API.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OrderApi {

    public static final String ORDERS = "orders";
    public static final String REFUNDS = "refunds";

    private OrderApi() {
    }

    public static void register(ApiServer server) {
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
}
