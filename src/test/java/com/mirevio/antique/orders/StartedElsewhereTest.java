/*
 * Opens two screens straight from hand-built intents and checks what they do with their extras
 * against the refund and order records in the store. DialogActivity gets a refund id and a flag.
 * UserListGoodsReturnActivity gets an order id and is walked through its reason checks, once on
 * the normal path and once after a submit that fails at the network.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.mirevio.antique.DialogActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserListGoodsReturnActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;

/**
 * Job 10: the screens nothing in the app starts, with the extras they read: the buyer's
 * cancel-before-shipping dialog on a refund, and the stand-alone refund screen of a paid order.
 */
public class StartedElsewhereTest extends OrderStub {

    @Test
    public void buyerWithdrawsTheRefundFromTheDialog() {
        JsonObject order = order("04");
        JsonObject refund = refund(order, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("refundid", text(refund, "id")).putExtra("flag", "fahuoqianquxiao");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        click(dialog, R.id.tv_yes);
        assertEquals(true, dialog.isFinishing());
        // The store changes asynchronously after the yes click, so the status is polled rather
        // than asserted at once.
        waitFor(() -> status(order).equals("-24"));
    }

    @Test
    public void buyerAsksForARefundOnTheStandAloneScreen() {
        JsonObject order = order("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListGoodsReturnActivity.class)
                .putExtra("oid", text(order, "id"));
        UserListGoodsReturnActivity screen = Robolectric.buildActivity(UserListGoodsReturnActivity.class, intent).setup().get();
        click(screen, R.id.submit);
        // The first check is only that a reason was chosen; the typed text is checked once the
        // own-words option is picked.
        assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.excuse);
        pick(3); // 我要自己说明原因
        click(screen, R.id.submit);
        assertEquals("请输入您的退货原因", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.myexcuse, "地址填错了");
        click(screen, R.id.submit);

        waitFor(screen::isFinishing);
        assertEquals("退货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("04", status(order));
        assertEquals("地址填错了", text(store().first(OrderApi.REFUNDS, f -> text(f, "orderid").equals(text(order, "id"))), "info"));
    }

    @Test
    public void afterAFailedSubmitAListedReasonSendsNoTypedText() {
        JsonObject order = order("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListGoodsReturnActivity.class)
                .putExtra("oid", text(order, "id"));
        UserListGoodsReturnActivity screen = Robolectric.buildActivity(UserListGoodsReturnActivity.class, intent).setup().get();
        click(screen, R.id.excuse);
        pick(3); // 我要自己说明原因
        type(screen, R.id.myexcuse, "地址填错了");
        // Swaps the user_refund handler for one that throws, so this submit ends in the
        // network-error toast instead of a stored refund.
        SERVER.handle("user_refund", r -> {
            throw new java.io.IOException("connection reset");
        });
        try {
            click(screen, R.id.submit);
            waitFor(() -> "数据加载失败，请检查网络联接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // OrderApi's handlers are re-registered in a finally block, so the failing handler is
            // gone even if the wait above times out, and the next submit reaches the normal route.
            OrderApi.register(SERVER);
        }
        click(screen, R.id.excuse);
        pick(2); // 不想要了
        click(screen, R.id.submit);

        waitFor(screen::isFinishing);
        JsonObject refund = store().first(OrderApi.REFUNDS, f -> text(f, "orderid").equals(text(order, "id")));
        assertEquals("不想要了", text(refund, "reason"));
        // The own-words text typed earlier is still in its field, yet the listed reason is stored
        // with an empty info, so that text is not carried into this submit.
        assertEquals("", text(refund, "info"));
    }
}
