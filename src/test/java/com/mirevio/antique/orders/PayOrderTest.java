/*
 * Pays an order straight after submitting it. It goes through OrderActivity's pay screen and pays
 * either from the balance, which needs the pay password, or through the stubbed payment gateway.
 * Checks read the order, balance and wallet log back from the store. The gateway's paid flag is
 * static, so it is reset after each test.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mirevio.antique.ConfirmPayActivity;
import com.mirevio.antique.OrderActivity;
import com.mirevio.antique.PayByRemainMoneyActivity;
import com.mirevio.antique.PayOkActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.OrderBean;

import billing.PaymentGateway;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;
import stubserver.WalletApi;

/** Job 2: paying the order just submitted, by balance with the pay password or through a gateway. */
public class PayOrderTest extends OrderStub {

    /** Submits an order of a new good (1200.00 + 10.00) and opens the pay screen OrderActivity leads to. */
    ConfirmPayActivity submitted() {
        // Fills in the name, phone and address for a new good costing 1200.00 plus 10.00, then
        // commits the order.
        OrderActivity screen = SubmitOrderTest.orderScreen(good("1200.00", "10.00"));
        click(screen, R.id.iv_new_icon);
        type(screen, R.id.ed_enter_name, "张三");
        type(screen, R.id.ed_enter_phone, "13912345678");
        type(screen, R.id.ed_enter_address, "北京市东城区一号");
        click(screen, R.id.btn_commit_order);
        // Committing is asynchronous, so this waits until OrderActivity has started its next
        // screen before reading the intent.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ConfirmPayActivity.class, started(screen, ConfirmPayActivity.class)).setup().get();
    }

    static JsonObject orderOf(ConfirmPayActivity pay) {
        // Looks the order up in the store by the id the pay screen was given. This shows the
        // server's current status, not the screen's copy.
        OrderBean bean = (OrderBean) pay.getIntent().getSerializableExtra("orderBean");
        return store().get(OrderApi.ORDERS, bean.getOrderid());
    }

    /** Pays on the balance screen the pay screen opens; returns it. */
    static PayByRemainMoneyActivity payByBalance(Activity pay, String password) {
        // Returns without waiting: callers wait on the result they expect, either a finished
        // screen or a failure dialog.
        click(pay, R.id.rl_pay);
        Intent intent = started(pay, PayByRemainMoneyActivity.class);
        PayByRemainMoneyActivity remain = Robolectric.buildActivity(PayByRemainMoneyActivity.class, intent).setup().get();
        type(remain, R.id.ed_pwd, password);
        click(remain, R.id.btn_confirm_pay);
        return remain;
    }

    @After
    public void gatewayUnpaidAgain() {
        // setPaid is static state, so leaving it true would let gateway payments succeed in later
        // tests.
        PaymentGateway.setPaid(false);
    }

    @Test
    public void paysFromTheBalanceWithThePayPassword() {
        payPassword(buyer);
        money(buyer, "1500.00");
        ConfirmPayActivity pay = submitted();
        assertEquals("¥1210.00", text(pay, R.id.tv_total_money));
        PayByRemainMoneyActivity remain = payByBalance(pay, PAY_PASSWORD);

        waitFor(remain::isFinishing);
        started(remain, PayOkActivity.class);
        assertEquals("1", status(orderOf(pay)));
        // Balance is 1500.00 minus 1210.00, giving 290.00.
        assertEquals("290.00", text(buyer, "availfee"));
        // Exactly one wallet log of type "2" for the buyer with fee 1210.00. A second charge for
        // the same payment would fail this.
        assertEquals(1, store().find(WalletApi.LOGS, l -> uid(buyer).equals(text(l, "uid")) && "2".equals(text(l, "type"))
                && "1210.00".equals(text(l, "fee"))).size());
        // Returning RESULT_OK from the balance screen is what finishes the pay screen.
        shadowOf(pay).receiveResult(new Intent(pay, PayByRemainMoneyActivity.class), Activity.RESULT_OK, null);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paysThroughAGatewayOnlyWhenItTookTheMoney() {
        ConfirmPayActivity pay = submitted();
        click(pay, R.id.rl_alipay);
        // The gateway has not taken the money yet, so the order stays unpaid at "6".
        assertEquals("支付未完成，订单尚未付款", ShadowToast.getTextOfLatestToast());
        assertEquals("6", status(orderOf(pay)));

        PaymentGateway.setPaid(true);
        click(pay, R.id.rl_weichatPay);
        waitFor(pay::isFinishing);
        started(pay, PayOkActivity.class);
        JsonObject order = orderOf(pay);
        assertEquals("1", status(order));
        // The gateway payment is recorded with paytype "3". The balance stays at 0.00 because
        // nothing was charged to it.
        assertEquals("3", text(order, "paytype"));
        assertEquals("0.00", text(buyer, "availfee"));
    }

    @Test
    public void aWrongPayPasswordOrTooLittleMoneyPaysNothing() {
        payPassword(buyer);
        money(buyer, "1000.00");
        ConfirmPayActivity pay = submitted();
        // 888888 is not the pay password stored by payPassword, so this attempt fails.
        payByBalance(pay, "888888");
        AlertDialog wrongPassword = dialog();
        assertEquals("支付失败", dialogText(R.id.tv_contentOne));
        wrongPassword.dismiss();

        PayByRemainMoneyActivity remain = payByBalance(pay, PAY_PASSWORD);
        // Waits for a new dialog rather than reading the dismissed one again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wrongPassword);
        // The password is right this time, but 1000.00 is less than the 1210.00 due.
        assertEquals("支付失败", dialogText(R.id.tv_contentOne));
        assertFalse(remain.isFinishing());
        assertEquals("6", status(orderOf(pay)));
        // Neither attempt moved money or changed the order.
        assertEquals("1000.00", text(buyer, "availfee"));
    }
}
