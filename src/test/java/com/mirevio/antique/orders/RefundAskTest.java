/*
 * Drives the buyer's refund requests from the order detail through UserGoodsReturnActivity. The
 * buyer picks a reason from a popup, adds text, and attaches photos handed back as
 * GetPhotoActivity would return them. Each request is checked against the order's status and the
 * refund row in the store. One test asks before shipping and then withdraws. The other asks after
 * shipping, and a refund screen opened with an outdated kind is refused by the server.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.mirevio.antique.GetPhotoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserGoodsReturnActivity;
import com.mirevio.antique.UserOrderDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;

/** Job 7: the buyer asks for a refund before or after shipping, with reason, text and photos, and withdraws it. */
public class RefundAskTest extends OrderStub {

    /** Opens the refund screen the detail's button leads to, after its confirm dialog. */
    static UserGoodsReturnActivity refundScreen(UserOrderDetailActivity detail, int button) {
        // Each apply button confirms in a dialog first. The refund screen is then opened for a
        // result.
        click(detail, button);
        clickInDialog(R.id.buy);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(UserGoodsReturnActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserGoodsReturnActivity.class, intent).setup().get();
    }

    /** Adds a photo as GetPhotoActivity hands it back. */
    static void addPhoto(UserGoodsReturnActivity screen, int button) throws IOException {
        click(screen, button);
        // Item 1 of the source dialog is the album choice, which starts GetPhotoActivity.
        shadowOf(dialog()).clickOnItem(1); // 从相册选择
        Intent pick = started(screen, GetPhotoActivity.class);
        // Writes a real 8x8 PNG into the app's cache folder. The screen is given a file that
        // exists to read and upload.
        File photo = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the screen the photo result, with the file's URI in the photopath extra.
        shadowOf(screen).receiveResult(pick, 300, new Intent().putExtra("photopath", Uri.fromFile(photo).toString()));
    }

    @Test
    public void asksForARefundBeforeShippingThenWithdrawsIt() throws IOException {
        // Order "1" is paid but not shipped, so it has no courier and shows the
        // refund-before-shipping button.
        JsonObject order = order("1");
        UserOrderDetailActivity detail = detail(order);
        assertTrue(shown(detail, R.id.apply_return_money_one));
        UserGoodsReturnActivity screen = refundScreen(detail, R.id.apply_return_money_one);
        assertEquals("申请退款", text(screen, R.id.rl1tv_mid_text));
        click(screen, R.id.excuse);
        // Position 2 of the before-shipping reasons is 不想要了.
        pick(2);
        assertEquals("不想要了", text(screen, R.id.excuse));
        type(screen, R.id.myexcuse, "买重了");
        addPhoto(screen, R.id.iv_file_one);
        // The second photo slot only appears once the first one holds a photo.
        assertTrue(shown(screen, R.id.fr_two));
        addPhoto(screen, R.id.iv_file_two);
        click(screen, R.id.submit);

        waitFor(screen::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Asking before shipping moves the order from "1" to "04".
        assertEquals("04", status(order));
        JsonObject refund = store().first(OrderApi.REFUNDS, f -> text(f, "orderid").equals(text(order, "id")));
        assertEquals("不想要了", text(refund, "reason"));
        assertEquals("买重了", text(refund, "info"));
        assertEquals(2, refund.getAsJsonArray("pics").size());
        // Photos are stored as links under the stub server's /files/, so they were uploaded before
        // the refund was saved.
        assertTrue(refund.getAsJsonArray("pics").get(0).getAsString().startsWith(SERVER.url() + "/files/"));

        // A fresh detail is needed because the first one was opened before the refund existed.
        UserOrderDetailActivity asked = detail(order);
        waitFor(() -> shown(asked, R.id.buyer_cancel_return_money_apply));
        click(asked, R.id.buyer_cancel_return_money_apply);
        assertEquals("您是否确认撤销退款", dialogText(R.id.tv_contentOne));
        clickInDialog(R.id.buy);
        waitFor(asked::isFinishing);
        // Withdrawing moves the order from "04" to "-24". The screen then restarts the detail for
        // the same order and finishes.
        assertEquals("-24", status(order));
        assertEquals(text(order, "id"), started(asked, UserOrderDetailActivity.class).getStringExtra("orderid"));
    }

    @Test
    public void asksToReturnAfterShippingButNotOnAStaleScreen() {
        // Order "7" is shipped, so the detail offers a return instead of a plain refund.
        JsonObject order = order("7");
        UserOrderDetailActivity detail = detail(order);
        UserGoodsReturnActivity screen = refundScreen(detail, R.id.apply_return_money);
        assertEquals("申请退货", text(screen, R.id.rl1tv_mid_text));
        click(screen, R.id.submit);
        // Submitting is blocked until a reason is chosen.
        assertEquals("请选择原因", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.excuse);
        pick(1);
        click(screen, R.id.submit);
        waitFor(screen::isFinishing);
        // Asking after shipping moves the order from "7" to "05". Reason 1 of this list is 与描述不符.
        assertEquals("05", status(order));
        assertEquals("与描述不符", text(store().first(OrderApi.REFUNDS, f -> text(f, "orderid").equals(text(order, "id"))), "reason"));

        // a refund screen opened before the seller shipped asks for the wrong kind now
        JsonObject shipped = order("7");
        // Builds the refund screen directly, marked "before" for an order that is already shipped.
        // This is what a screen opened before shipping would send.
        Intent before = new Intent(RuntimeEnvironment.getApplication(), UserGoodsReturnActivity.class)
                .putExtra("oid", text(shipped, "id")).putExtra("wheatherFukuan", "before");
        UserGoodsReturnActivity stale = Robolectric.buildActivity(UserGoodsReturnActivity.class, before).setup().get();
        click(stale, R.id.excuse);
        pick(0);
        click(stale, R.id.submit);
        waitFor(() -> "该订单不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses, and the order keeps its shipped status.
        assertEquals("7", status(shipped));
    }
}
