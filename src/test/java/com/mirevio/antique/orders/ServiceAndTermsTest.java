/*
 * Follows a buyer whose return was refused ("-15"). The buyer reads the seller's refusal with its
 * reason, text and one photo, then asks customer service to step in. The service form is validated
 * field by field before it is sent. A second test opens the trade terms page from an order's
 * detail and checks the URL reaches the WebView.
 */
package com.mirevio.antique.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirevio.antique.ApplyServiceActivity;
import com.mirevio.antique.GongGaoDetailActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.TuiKuanDetailActivity;
import com.mirevio.antique.UserOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;

/** Job 9: reading the seller's refusal, asking customer service to step in, and the trade terms. */
public class ServiceAndTermsTest extends OrderStub {

    @Test
    public void buyerReadsTheRefusalAndAsksCustomerService() {
        // Stores a refusal on the refund with one photo link under the stub server's /files/.
        JsonObject refused = order("-15");
        JsonObject refund = refund(refused, "2");
        refund.addProperty("refusereason", "其他");
        refund.addProperty("refuseinfo", "货品与描述一致");
        JsonArray pics = new JsonArray();
        pics.add(SERVER.url() + "/files/1/refuse.png");
        refund.add("refusepics", pics);
        UserOrderDetailActivity detail = detail(refused);
        // Both the view-refusal and ask-service buttons show for a refused order.
        assertTrue(shown(detail, R.id.btn_buyer_chakan_jujue_detail) && shown(detail, R.id.btn_buyer_shenqing_kefu));

        click(detail, R.id.btn_buyer_chakan_jujue_detail);
        TuiKuanDetailActivity refusal = Robolectric.buildActivity(TuiKuanDetailActivity.class,
                started(detail, TuiKuanDetailActivity.class)).setup().get();
        assertEquals("其他", text(refusal, R.id.tv_jujue_liyou));
        assertEquals("货品与描述一致", text(refusal, R.id.tv_jujue_shuoming));
        assertTrue(shown(refusal, R.id.iv_file_one));
        // One refusal photo fills only the first image slot, and the second stays hidden.
        assertFalse(shown(refusal, R.id.iv_file_two));

        click(detail, R.id.btn_buyer_shenqing_kefu);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(text(refused, "id"), intent.getStringExtra("orderid"));
        ApplyServiceActivity service = Robolectric.buildActivity(ApplyServiceActivity.class, intent).setup().get();
        type(service, R.id.ed_yourname, "张三");
        // 1391234 has seven digits, so the phone check rejects it before the description is
        // checked.
        type(service, R.id.ed_yourphone, "1391234");
        click(service, R.id.tv_commit);
        assertEquals("输入的手机号码不合法", ShadowToast.getTextOfLatestToast());
        type(service, R.id.ed_yourphone, "13912345678");
        click(service, R.id.tv_commit);
        assertEquals("请输入您的描述信息", ShadowToast.getTextOfLatestToast());
        type(service, R.id.ed_your_qq, "12345678");
        type(service, R.id.ed_your_desc, "卖家拒绝退货");
        click(service, R.id.tv_commit);

        waitFor(service::isFinishing);
        assertEquals("客服已经成功介入", ShadowToast.getTextOfLatestToast());
        // Asking for service moves the order from "-15" to "8". The QQ number is stored in the
        // request's tencent field.
        assertEquals("8", status(refused));
        JsonObject request = store().first(OrderApi.SERVICES, s -> text(s, "oid").equals(text(refused, "id")));
        assertEquals("12345678", text(request, "tencent"));
        assertEquals(uid(buyer), text(request, "uid"));
        // Hands back result code 0, which is Activity.RESULT_CANCELED. The detail's remind text
        // still updates after it.
        shadowOf(detail).receiveResult(intent, 0, null);
        waitFor(() -> text(detail, R.id.order_status_remind).startsWith("此订单已申请客服介入"));
    }

    @Test
    public void opensTheTradeTerms() {
        UserOrderDetailActivity detail = detail(order("1"));
        click(detail, R.id.button12_jiaoyi_xuzhi);
        Intent intent = started(detail, GongGaoDetailActivity.class);
        // The detail passes this page URL on the stub server as the url extra.
        assertEquals(SERVER.url() + "/api/common_info.php?request=5", intent.getStringExtra("url"));
        GongGaoDetailActivity terms = Robolectric.buildActivity(GongGaoDetailActivity.class, intent).setup().get();
        WebView page = (WebView) terms.findViewById(R.id.webview);
        // The terms screen loads the URL it was given into its WebView.
        assertEquals(SERVER.url() + "/api/common_info.php?request=5", shadowOf(page).getLastLoadedUrl());
    }
}
