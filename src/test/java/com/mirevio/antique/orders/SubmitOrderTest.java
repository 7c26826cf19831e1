/*
 * Starts OrderActivity with the extras the antique detail screen passes and checks order
 * submission from screen to store: the shown total, the new order row, the OrderBean handed to
 * ConfirmPayActivity and the validation toasts. Two address sources are covered, a new address
 * typed on the screen and a default address stored for the buyer beforehand. A third test covers a
 * good that another buyer takes before the submit.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.mirevio.antique.ConfirmPayActivity;
import com.mirevio.antique.OrderActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.OrderBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;
import stubserver.Store;
import stubserver.WalletApi;

/** Job 1: submitting an order from the antique's detail. */
public class SubmitOrderTest extends OrderStub {

    /** OrderActivity as AntiqueDetailInfoActivity starts it for the good. */
    static OrderActivity orderScreen(JsonObject good) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra("goodId", text(good, "id"));
        intent.putExtra("price", text(good, "price"));
        intent.putExtra("deliverfee", text(good, "deliverfee"));
        // firstPic is put explicitly as null, so the screen runs with that extra present but
        // holding no picture.
        intent.putExtra("firstPic", (String) null);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    @Test
    public void ordersToANewAddressAndGoesToPay() {
        JsonObject good = good("1200.00", "10.00");
        OrderActivity screen = orderScreen(good);
        // Price 1200.00 plus delivery fee 10.00 shows here as ¥1210.0, while the bean's price
        // below is formatted to two decimals as 1210.00.
        assertEquals("¥1210.0", text(screen, R.id.tv_price_and_fare));
        // iv_new_icon switches the screen to a new address entered in the three fields typed next.
        click(screen, R.id.iv_new_icon);
        type(screen, R.id.ed_enter_name, "张三");
        type(screen, R.id.ed_enter_phone, "13912345678");
        type(screen, R.id.ed_enter_address, "北京市东城区一号");
        click(screen, R.id.btn_commit_order);

        // The pay screen starts only after the server replies, so the test waits for a started
        // activity before reading its OrderBean.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        OrderBean bean = (OrderBean) started(screen, ConfirmPayActivity.class).getSerializableExtra("orderBean");
        assertEquals("1210.00", bean.getPrice());
        assertEquals("和田玉手镯", bean.getGoodsname());
        JsonObject order = store().get(OrderApi.ORDERS, bean.getOrderid());
        assertEquals("6", status(order));
        assertEquals(uid(buyer), text(order, "buyer"));
        assertEquals(uid(seller), text(order, "seller"));
        assertEquals("北京市东城区一号", text(order, "address"));
        assertEquals(0, good.get("count").getAsInt());
    }

    /** Needs WalletApi's user_address.php (wallet area): runs after the merge. */
    @Test
    public void ordersToTheDefaultAddress() {
        JsonObject address = new JsonObject();
        address.addProperty("uid", uid(buyer));
        address.addProperty("name", "李四");
        address.addProperty("mobile", "13687654321");
        address.addProperty("address", "杭州市西湖区三号");
        // With type "1" this stored address is the one the screen loads without any click, as the
        // wait below shows.
        address.addProperty("type", "1");
        store().insert(WalletApi.ADDRESSES, address);
        OrderActivity screen = orderScreen(good("88.00", "0.00"));
        waitFor(() -> text(screen, R.id.tv_address).equals("杭州市西湖区三号"));
        // Name and phone are joined on one line with three spaces between them.
        assertEquals("李四   13687654321", text(screen, R.id.tv_name_phone));
        click(screen, R.id.btn_commit_order);

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        OrderBean bean = (OrderBean) started(screen, ConfirmPayActivity.class).getSerializableExtra("orderBean");
        JsonObject order = store().get(OrderApi.ORDERS, bean.getOrderid());
        assertEquals("李四", Store.text(order, "name"));
        assertEquals("88.00", bean.getPrice());
    }

    @Test
    public void checksTheNewAddressAndRefusesAGoodSoldMeanwhile() {
        JsonObject good = good("50.00", "5.00");
        OrderActivity screen = orderScreen(good);
        click(screen, R.id.iv_new_icon);
        click(screen, R.id.btn_commit_order);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ed_enter_name, "张三");
        // A seven-digit number fails the phone check; the eleven-digit one typed next passes, and
        // the address check comes up.
        type(screen, R.id.ed_enter_phone, "1391234");
        click(screen, R.id.btn_commit_order);
        assertEquals("输入的手机号码不合法", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.ed_enter_phone, "13912345678");
        click(screen, R.id.btn_commit_order);
        assertEquals("请输入收货人地址", ShadowToast.getTextOfLatestToast());

        // another buyer takes the last one first
        OrderApi.create(store(), uid(seller), "1", good, "王五", "13800001111", "某地");
        type(screen, R.id.ed_enter_address, "北京市东城区一号");
        click(screen, R.id.btn_commit_order);
        assertEquals("商品已经下架，无法购买", dialogText(R.id.tv_contentOne));
        // Only the other buyer's order exists for this good, so the refused submit stored no
        // order.
        assertEquals(1, store().find(OrderApi.ORDERS, o -> text(good, "id").equals(text(o, "gid"))).size());
    }
}
