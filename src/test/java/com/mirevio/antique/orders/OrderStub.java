package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserOrderDetailActivity;
import com.mirevio.antique.support.Stub;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.OrderApi;
import stubserver.Passwords;
import stubserver.PublishApi;
import stubserver.Store;
import stubserver.WalletApi;

/**
 * Base of the order tests: a seller with a good on sale and a buyer (logged in), both real users
 * of the stub server, their orders and refunds as rows of the store, and the clicks the order
 * screens take (their dialogs and popups).
 */
public abstract class OrderStub extends Stub {

    static final String PAY_PASSWORD = "123456";

    JsonObject seller;
    JsonObject buyer;

    @Before
    public void sellerAndBuyer() {
        seller = loggedInUser();
        seller.addProperty("account", "卖家" + uid(seller));
        buyer = loggedInUser();
        buyer.addProperty("account", "买家" + uid(buyer));
    }

    static String uid(JsonObject row) {
        return Store.text(row, "id");
    }

    static String text(JsonObject row, String key) {
        return Store.text(row, key);
    }

    /** Logs the user in, as the login screen does. */
    static void as(JsonObject user) {
        login(text(user, "mobile"), PASSWORD);
    }

    static void payPassword(JsonObject user) {
        user.addProperty("paypass", Passwords.encrypt(PAY_PASSWORD + "5"));
    }

    static void money(JsonObject user, String amount) {
        WalletApi.move(store(), uid(user), amount, "1", "余额充值", null, null);
    }

    /** One of the seller's goods on sale, as PublishApi keeps it. */
    JsonObject good(String price, String deliverfee) {
        JsonObject good = new JsonObject();
        good.addProperty("uid", uid(seller));
        good.addProperty("name", "和田玉手镯");
        good.addProperty("price", price);
        good.addProperty("deliverfee", deliverfee);
        good.addProperty("count", 1);
        good.add("pics", new JsonArray());
        return store().insert(PublishApi.GOODS, good);
    }

    /** The buyer's order of a new good (1200.00 + 10.00) in the status, with what the steps before it stored. */
    JsonObject order(String status) {
        JsonObject order = OrderApi.create(store(), uid(buyer), "1", good("1200.00", "10.00"), "张三", "13912345678",
                "北京市东城区一号");
        if (!status.equals("6")) {
            order.addProperty("paytime", System.currentTimeMillis() / 1000);
            order.addProperty("paytype", "1");
        }
        if (!status.matches("6|5|1|04|-24")) {
            order.addProperty("courier", "顺丰速运");
            order.addProperty("tracknumber", "SF1001");
            order.addProperty("refundaddr", "上海市黄浦区二号");
        }
        order.addProperty("status", status);
        return order;
    }

    /** The buyer's refund of the order, before (type 1) or after (type 2) shipping. */
    static JsonObject refund(JsonObject order, String type) {
        JsonObject refund = new JsonObject();
        refund.add("orderid", order.get("id"));
        refund.add("uid", order.get("buyer"));
        refund.addProperty("type", type);
        refund.addProperty("reason", type.equals("1") ? "不想要了" : "与描述不符");
        refund.addProperty("info", "颜色不对");
        refund.add("pics", new JsonArray());
        refund.add("refusepics", new JsonArray());
        return store().insert(OrderApi.REFUNDS, refund);
    }

    static String status(JsonObject order) {
        return text(order, "status");
    }

    /** The order's detail as the order list opens it, once loaded. */
    static UserOrderDetailActivity detail(JsonObject order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrderDetailActivity.class);
        intent.putExtra("orderid", text(order, "id"));
        UserOrderDetailActivity detail = Robolectric.buildActivity(UserOrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.order_num).equals(text(order, "ordernum")));
        return detail;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The dialog last shown, once showing. */
    static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
    }

    /** Picks the row of the popup list last shown (the reasons, the order filters). */
    static void pick(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_list);
        list.performItemClick(null, position, position);
    }

    /** The activity the screen started last, of that class. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
