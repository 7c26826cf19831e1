/*
 * Drives UserOrderDetailActivity through the two steps after payment, first as the seller and then
 * as the buyer, and checks each step both on screen and in the stored order. The seller test
 * clicks, picks and types in the order the screen validates, so each refused submit leaves its own
 * toast. The buyer test answers a confirm dialog and then a pay-password dialog, and both dialogs
 * use the same sure button.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserOrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the seller ships a paid order; the buyer confirms receipt with the pay password and the seller is paid. */
public class ShipAndReceiveTest extends OrderStub {

    @Test
    public void sellerShipsWithCourierTrackingNumberAndReturnAddress() {
        JsonObject order = order("1");
        as(seller);
        UserOrderDetailActivity detail = detail(order);
        Spinner couriers = (Spinner) detail.findViewById(R.id.courier);
        // The courier list arrives asynchronously, and selecting before the adapter exists would
        // have nothing to select.
        waitFor(() -> couriers.getAdapter() != null);
        click(detail, R.id.btn_send_good);
        couriers.setSelection(1);
        click(detail, R.id.btn_re_send_good);
        // The tracking number is checked before the return address, so with both fields empty only
        // the tracking-number toast shows.
        assertEquals("快递单号不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.tracknumber_ed, "YT3003");
        click(detail, R.id.btn_re_send_good);
        assertEquals("退货地址不能为空", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.ed_tuihuo_addre, "上海市黄浦区二号");
        click(detail, R.id.btn_re_send_good);

        waitFor(() -> text(detail, R.id.seller_jihuo_dan_hao).equals("快递单号：YT3003"));
        assertEquals("7", status(order));
        assertEquals("圆通速递", text(order, "courier"));
        assertEquals("上海市黄浦区二号", text(order, "refundaddr"));
    }

    /** Needs AccountApi's paypassword_check.php (account area): runs after the merge. */
    @Test
    public void buyerConfirmsReceiptWithThePayPasswordAndTheSellerIsPaid() {
        JsonObject order = order("7");
        payPassword(buyer);
        UserOrderDetailActivity detail = detail(order);
        click(detail, R.id.confirm_receiver);
        assertEquals("您要确认收货么？", dialogText(R.id.dele_c));
        clickInDialog(R.id.sure);
        typeInDialog(R.id.paypass, PAY_PASSWORD);
        clickInDialog(R.id.sure);

        waitFor(() -> text(detail, R.id.order_status_remind).equals("您已确认收货，交易完成，系统将打款给卖家，欢迎再次买宝"));
        assertEquals("3", status(order));
        assertEquals("1210.00", text(seller, "availfee"));
        assertEquals("快递单号：SF1001", text(detail, R.id.buyer_jihuo_dan_hao));
    }
}
