/*
 * Tests for UserOrderDetailActivity that open orders built by OrderStub in given status codes, as
 * the buyer or, after as(seller), as the seller. They check the status texts, which button bars
 * are shown, the countdown text, and the courier choices.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserOrderDetailActivity;

import org.junit.Test;

/** Job 4: the order detail shows each side its status, buttons and countdown. */
public class OrderDetailTest extends OrderStub {

    /**
     * Days, then hours:minutes:seconds with a space after the second colon. For example, "2 天
     * 13:05: 42" matches.
     */
    static final String COUNTDOWN = "\\d+ 天 \\d+:\\d+: \\d+";

    @Test
    public void showsBuyerAndSellerTheirStatusButtonsAndCountdown() {
        JsonObject unpaid = order("6");
        UserOrderDetailActivity buyerSees = detail(unpaid);
        // The remind text includes a live countdown, so the check waits until the text matches the
        // pattern.
        waitFor(() -> text(buyerSees, R.id.order_status_remind).matches("您已经下单，请在" + COUNTDOWN + "内付款，超过日期后订单将自动取消"));
        assertEquals("待付款", text(buyerSees, R.id.buyer_order_status));
        assertTrue(shown(buyerSees, R.id.ll_buyer_pay_or_cancel));
        assertFalse(shown(buyerSees, R.id.ll_seller_orderstatues));
        assertEquals("宝贝名称：和田玉手镯", text(buyerSees, R.id.order_goodsname));
        assertEquals("宝主名称：卖家" + uid(seller), text(buyerSees, R.id.order_user));
        assertEquals("1210.00元", text(buyerSees, R.id.order_price));
        assertEquals("付款时间：未付款", text(buyerSees, R.id.pay_time));
        assertEquals("成交时间：未成交", text(buyerSees, R.id.finish_time));
        assertEquals("张三", text(buyerSees, R.id.name));
        assertEquals("13912345678", text(buyerSees, R.id.mobile));
        assertEquals("北京市东城区一号", text(buyerSees, R.id.address));
        assertEquals("联系卖家", text(buyerSees, R.id.button11_call_buy));

        as(seller);
        // After as(seller), the order in status "7" shows the seller's remind with a countdown and
        // the tracking number.
        UserOrderDetailActivity shipped = detail(order("7"));
        waitFor(() -> text(shipped, R.id.seller_order_status_remind).matches("您已发货，买家还有" + COUNTDOWN + "确认收货，超时将自动确认收货，系统打款给您"));
        assertEquals("快递单号：SF1001", text(shipped, R.id.seller_jihuo_dan_hao));
        assertTrue(text(shipped, R.id.pay_time).startsWith("付款时间：20"));

        UserOrderDetailActivity paid = detail(order("1"));
        assertEquals("买家已付款到支付宝，请您尽快发货", text(paid, R.id.seller_order_status_remind));
        assertEquals("联系买家", text(paid, R.id.button11_call_buy));
        // Tapping send reveals the logistics block, the return address and the resend button. The
        // courier spinner is filled later, with six entries and the first one asserted.
        click(paid, R.id.btn_send_good);
        assertTrue(shown(paid, R.id.ll_wuliu) && shown(paid, R.id.ll_tuihuo_address) && shown(paid, R.id.btn_re_send_good));
        Spinner couriers = (Spinner) paid.findViewById(R.id.courier);
        waitFor(() -> couriers.getAdapter() != null);
        assertEquals(6, couriers.getAdapter().getCount());
        assertEquals("顺丰速运", couriers.getAdapter().getItem(0));
    }

    @Test
    public void showsTheReturnTrackingNumberAndCopesWithoutADeadline() {
        JsonObject returned = order("25");
        // The return courier and tracking number are added to the refund row before the screen
        // opens, so the seller's view must show them.
        JsonObject refund = refund(returned, "2");
        refund.addProperty("recourier", "圆通速递");
        refund.addProperty("retracknumber", "YT2002");
        as(seller);
        UserOrderDetailActivity sellerSees = detail(returned);
        waitFor(() -> text(sellerSees, R.id.tv_seller_yundaohao).equals("退货单号：YT2002"));
        assertEquals("退货地址；上海市黄浦区二号", text(sellerSees, R.id.tv_seller_tuihuo_address));
        assertTrue(shown(sellerSees, R.id.shoudaohuo_agree_return) && shown(sellerSees, R.id.shoudaohuo_jujue_tuikuan));

        JsonObject noDeadline = order("7");
        // With limittime null there is no deadline to count down, so the buyer sees a fixed
        // message instead of a countdown.
        noDeadline.add("limittime", JsonNull.INSTANCE);
        as(buyer);
        UserOrderDetailActivity buyerSees = detail(noDeadline);
        waitFor(() -> text(buyerSees, R.id.order_status_remind).equals("卖家已经发货，请耐心等候"));
        assertTrue(shown(buyerSees, R.id.ll_buyer_confirmreceive_or_apply_return));
    }
}
