/*
 * Plays out the seller's answers to refunds and the buyer sending the goods back. Each step logs
 * in as the acting user, opens the order's detail, presses that status's button and checks the
 * order's status and refund row in the store. One test covers refusals and the return shipment.
 * The other covers agreeing with the pay password at each of three stages.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserGoodsReturnActivity;
import com.mirevio.antique.UserOrderDetailActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the seller agrees to or refuses a refund; the buyer sends the goods back. */
public class RefundAnswerTest extends OrderStub {

    /** The refusal screen the seller's button opens (after the dialog, when there is one). */
    static UserGoodsReturnActivity refusal(UserOrderDetailActivity detail, int button, boolean dialogFirst) {
        // Some refusal buttons ask for confirmation first, and the dialog's confirm button carries
        // the label checked here. The refusal screen is then opened for a result.
        click(detail, button);
        if (dialogFirst) {
            assertEquals("确认拒绝申请", dialogText(R.id.buy));
            clickInDialog(R.id.buy);
        }
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UserGoodsReturnActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserGoodsReturnActivity.class, intent).setup().get();
    }

    @Test
    public void sellerRefusesBuyerSendsTheGoodsBackSellerRefusesAgain() throws IOException {
        // Order "05" with a type "2" refund: a return asked for after shipping.
        JsonObject asked = order("05");
        JsonObject askedRefund = refund(asked, "2");
        as(seller);
        // Logged in as the seller, the detail shows the seller's agree or refuse buttons.
        UserOrderDetailActivity sellerSees = detail(asked);
        assertTrue(shown(sellerSees, R.id.ll_seller_fahuohou_agree_return_or_jujue));
        UserGoodsReturnActivity refuse = refusal(sellerSees, R.id.fahuohou_jujue_tuikuan, true);
        assertEquals("拒绝退款", text(refuse, R.id.rl1tv_mid_text));
        click(refuse, R.id.excuse);
        pick(1); // 其他
        type(refuse, R.id.myexcuse, "货品与描述一致");
        RefundAskTest.addPhoto(refuse, R.id.iv_file_one);
        click(refuse, R.id.submit);
        waitFor(refuse::isFinishing);
        // Refusing a return asked after shipping moves the order from "05" to "-15".
        assertEquals("-15", status(asked));
        assertEquals("其他", text(askedRefund, "refusereason"));
        assertEquals("货品与描述一致", text(askedRefund, "refuseinfo"));
        assertEquals(1, askedRefund.getAsJsonArray("refusepics").size());

        // order() stores a refund address for "15" because that status is not one of
        // "6|5|1|04|-24". The buyer sees that address below.
        JsonObject agreed = order("15");
        JsonObject agreedRefund = refund(agreed, "2");
        as(buyer);
        UserOrderDetailActivity buyerSees = detail(agreed);
        assertEquals("退货地址：上海市黄浦区二号", text(buyerSees, R.id.tv_buyer_tuihuo_address));
        click(buyerSees, R.id.buyer_tianxie_jihuo_danhao);
        Spinner couriers = (Spinner) buyerSees.findViewById(R.id.buyer_tuihuo_courier);
        waitFor(() -> couriers.getAdapter() != null);
        // Position 2 of the courier list is the one stored as 中通快递 below.
        couriers.setSelection(2);
        click(buyerSees, R.id.btn_buyer_confirm_retrun_good);
        // A return cannot be confirmed without a tracking number.
        assertEquals("快递单号不能为空", ShadowToast.getTextOfLatestToast());
        type(buyerSees, R.id.buyer_tuihuo_tracknumber_ed, "ZT4004");
        type(buyerSees, R.id.ed_buyer_tuihuo_liuyan, "已寄回，请查收");
        click(buyerSees, R.id.btn_buyer_confirm_retrun_good);
        waitFor(buyerSees::isFinishing);
        // Sending the goods back moves the order from "15" to "25".
        assertEquals("25", status(agreed));
        assertEquals("中通快递", text(agreedRefund, "recourier"));
        assertEquals("ZT4004", text(agreedRefund, "retracknumber"));
        assertEquals("已寄回，请查收", text(agreedRefund, "reinfo"));

        as(seller);
        UserOrderDetailActivity returned = detail(agreed);
        // After the goods come back, refusing needs no confirm dialog.
        UserGoodsReturnActivity refuseAgain = refusal(returned, R.id.shoudaohuo_jujue_tuikuan, false);
        click(refuseAgain, R.id.excuse);
        pick(1); // 影响二次销售
        click(refuseAgain, R.id.submit);
        waitFor(refuseAgain::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Refusing after receipt moves the order from "25" to "-35".
        assertEquals("-35", status(agreed));
        assertEquals("影响二次销售", text(agreedRefund, "refusereason"));
    }

    /** Agrees with the pay password on the detail's button; the screen reloads itself. */
    static void agree(UserOrderDetailActivity detail, int button) {
        // The pay password is typed into the confirm dialog. The detail finishing shows the answer
        // went through.
        click(detail, button);
        typeInDialog(R.id.ed_pwd, PAY_PASSWORD);
        clickInDialog(R.id.buy);
        waitFor(detail::isFinishing);
    }

    /** Needs AccountApi's paypassword_check.php (account area): runs after the merge. */
    @Test
    public void sellerAgreesWithThePayPasswordAndTheBuyerIsRefunded() {
        // The seller needs a pay password, since each agreement asks for it.
        payPassword(seller);
        JsonObject beforeShipping = order("04");
        refund(beforeShipping, "1");
        JsonObject afterShipping = order("05");
        refund(afterShipping, "2");
        JsonObject sentBack = order("25");
        refund(sentBack, "2");
        as(seller);

        agree(detail(beforeShipping), R.id.agree_return);
        // Agreeing before shipping sets "14" and pays the buyer back the full 1210.00.
        assertEquals("14", status(beforeShipping));
        assertEquals("1210.00", text(buyer, "availfee"));
        agree(detail(afterShipping), R.id.fahuohuohou_agree_return);
        // Agreeing to a return after shipping moves "05" to "15". Agreeing once the goods are back
        // moves "25" to "35".
        assertEquals("15", status(afterShipping));
        agree(detail(sentBack), R.id.shoudaohuo_agree_return);
        assertEquals("35", status(sentBack));
        // After the three answers the buyer holds two refunds of 1210.00, which is 2420.00. The
        // seller's balance stays at 0.00.
        assertEquals("2420.00", text(buyer, "availfee"));
        assertEquals("0.00", text(seller, "availfee"));
    }
}
