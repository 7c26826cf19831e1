/*
 * Covers an unpaid order ("6") from the buyer's side on its detail screen. One test pays it: the
 * first attempt is refused for lack of a pay password, and the second pays by balance through the
 * selection screen. The other test cancels the order and checks that its good is back on sale.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mirevio.antique.PayByRemainMoneyActivity;
import com.mirevio.antique.PaySelectionActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserOrderDetailActivity;
import com.mirevio.antique.UserUpdatePaypasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.PublishApi;

/** Job 5: the buyer pays an unpaid order from its detail, or cancels it. */
public class PayOrCancelFromDetailTest extends OrderStub {

    @Test
    public void asksForAPayPasswordFirstThenPaysFromTheDetail() {
        // The buyer has no pay password yet, so paying first leads to the set-password screen.
        JsonObject order = order("6");
        UserOrderDetailActivity detail = detail(order);
        click(detail, R.id.go_to_pay);
        assertEquals("请先设置支付密码", dialogText(R.id.dele_c));
        clickInDialog(R.id.sure);
        started(detail, UserUpdatePaypasswordActivity.class);

        payPassword(buyer);
        money(buyer, "2000.00");
        // Opens a fresh detail because the first one loaded before the password and money were
        // added.
        UserOrderDetailActivity again = detail(order);
        click(again, R.id.go_to_pay);
        Intent intent = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(PaySelectionActivity.class.getName(), intent.getComponent().getClassName());
        // The amount passed on is 1200.00 plus the 10.00 delivery fee.
        assertEquals("1210.00", intent.getStringExtra("money"));
        PaySelectionActivity selection = Robolectric.buildActivity(PaySelectionActivity.class, intent).setup().get();
        assertEquals("¥1210.00", text(selection, R.id.tv_total_money));
        PayByRemainMoneyActivity remain = PayOrderTest.payByBalance(selection, PAY_PASSWORD);
        waitFor(remain::isFinishing);
        assertEquals("1", status(order));
        // Balance is 2000.00 minus 1210.00, giving 790.00.
        assertEquals("790.00", text(buyer, "availfee"));

        // Hands the pay results back by hand, from the balance screen to the selection and from
        // the selection to the detail. The detail only refreshes its status text once it gets its
        // result.
        shadowOf(selection).receiveResult(new Intent(selection, PayByRemainMoneyActivity.class), Activity.RESULT_OK, null);
        shadowOf(again).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> text(again, R.id.order_status_remind).equals("您已付款到支付宝，请等待卖家发货"));
    }

    @Test
    public void cancelsAnUnpaidOrderAndPutsTheGoodBack() {
        JsonObject order = order("6");
        JsonObject good = store().get(PublishApi.GOODS, text(order, "gid"));
        // Ordering took the one item on sale, leaving the count at 0.
        assertEquals(0, good.get("count").getAsInt());
        UserOrderDetailActivity detail = detail(order);
        click(detail, R.id.buyer_cancel_order);
        assertEquals("确认取消该订单？", dialogText(R.id.dele_c));
        clickInDialog(R.id.sure);
        waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling sets the status to "5" and puts the item back, so the count is 1 again.
        assertEquals("5", status(order));
        assertEquals(1, good.get("count").getAsInt());
        waitFor(() -> text(detail, R.id.order_status_remind).equals("您已经取消订单"));
    }
}
