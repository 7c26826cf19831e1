/*
 * Publishes and edits auctions through the app's screens, then checks the rows PublishApi stores.
 * Publishing supplies the shared steps: starting screens, following the activity a click starts,
 * picking photos, recording video and choosing material and style. The local helpers reach the
 * type screen from my auctions, fill the six text fields and read back the user's latest auction.
 * Picture and video auctions differ in salemode and running time. Once an auction has started, its
 * edit button is gone.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.auction;
import static com.mirevio.antique.publish.Publishing.chooseMaterial;
import static com.mirevio.antique.publish.Publishing.chooseStyle;
import static com.mirevio.antique.publish.Publishing.next;
import static com.mirevio.antique.publish.Publishing.pickPhoto;
import static com.mirevio.antique.publish.Publishing.recordVideo;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.EditAuctionPicActivity;
import com.mirevio.antique.EditAuctionVideoActivity;
import com.mirevio.antique.MylotActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UploadAuctionActivity;
import com.mirevio.antique.UploadAuctionBeginActivity;
import com.mirevio.antique.UploadAuctionVideoActivity;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.PublishApi;
import stubserver.Store;

public class AuctionTest extends Stub {

    @After
    public void leave() {
        Publishing.leave();
    }

    /** The auction type screen as "我要拍" on my auctions opens it. */
    private static UploadAuctionBeginActivity begin() {
        // begin goes through MylotActivity and its i_lot button, the way the app reaches the
        // auction type screen, rather than starting that screen directly.
        MylotActivity lots = start(MylotActivity.class, new Intent(RuntimeEnvironment.getApplication(), MylotActivity.class));
        lots.findViewById(R.id.i_lot).performClick();
        return next(lots, UploadAuctionBeginActivity.class);
    }

    /**
     * Sets all six text fields to the strings given, empty ones included, so a test can leave any
     * field blank to reach a particular validation message.
     */
    private static void fill(Activity screen, String name, String count, String pricestart, String priceinterval,
            String deliverfee, String detail) {
        ((EditText) screen.findViewById(R.id.ed_name)).setText(name);
        ((EditText) screen.findViewById(R.id.ed_count)).setText(count);
        ((EditText) screen.findViewById(R.id.ed_pricestart)).setText(pricestart);
        ((EditText) screen.findViewById(R.id.ed_priceinterval)).setText(priceinterval);
        ((EditText) screen.findViewById(R.id.ed_deliverfee)).setText(deliverfee);
        ((EditText) screen.findViewById(R.id.ed_detail)).setText(detail);
    }

    private static JsonObject newest(String uid) {
        // reduce((a, b) -> b) keeps the last auction that find returns for uid; when there is none
        // it gives null, which auctionFieldsAreCheckedBeforePublishing relies on.
        return store().find(PublishApi.AUCTIONS, a -> uid.equals(Store.text(a, "uid"))).stream()
                .reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void publishesAPictureAuction() {
        String uid = Store.text(loggedInUser(), "id");
        UploadAuctionBeginActivity begin = begin();
        begin.findViewById(R.id.upload_auction_picture).performClick();
        UploadAuctionActivity upload = next(begin, UploadAuctionActivity.class);
        // The cover slot is filled before the second photo slot, because the second slot is
        // refused while the cover is empty.
        pickPhoto(upload, upload.findViewById(R.id.uploadtreasure_p));
        pickPhoto(upload, upload.findViewById(R.id.uploadtreasure_p1));
        upload.findViewById(R.id.js).performClick();
        chooseMaterial(upload, "木器", "紫檀");
        chooseStyle(upload, "明清");
        fill(upload, "紫檀笔筒", "1", "500", "50", "15", "明代紫檀");
        upload.findViewById(R.id.sure).performClick();

        waitUntil(upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A successful upload closes the type screen as well as the upload screen.
        assertTrue(begin.isFinishing());
        JsonObject auction = newest(uid);
        assertEquals("紫檀笔筒", Store.text(auction, "name"));
        assertEquals("1", Store.text(auction, "salemode"));
        // The entered 500 and 50 come back formatted to two decimals, and price starts out equal
        // to pricestart.
        assertEquals("500.00", Store.text(auction, "pricestart"));
        assertEquals("50.00", Store.text(auction, "priceinterval"));
        assertEquals("500.00", Store.text(auction, "price"));
        assertEquals("15.00", Store.text(auction, "deliverfee"));
        assertEquals("21", Store.text(auction, "material"));
        assertEquals("0", Store.text(auction, "status"));
        // deadline minus time is the wait before start plus the running time; a picture auction
        // runs 24 * 3600 = 86400 seconds, one day.
        assertEquals(PublishApi.WAIT + 24 * 3600, auction.get("deadline").getAsLong() - auction.get("time").getAsLong());
        assertEquals(2, auction.getAsJsonArray("pics").size());
        // A picture auction has no video value in its row.
        assertNull(Store.text(auction, "video"));
    }

    @Test
    public void publishesAVideoAuction() {
        String uid = Store.text(loggedInUser(), "id");
        UploadAuctionBeginActivity begin = begin();
        begin.findViewById(R.id.upload_auction_video).performClick();
        UploadAuctionVideoActivity upload = next(begin, UploadAuctionVideoActivity.class);
        pickPhoto(upload, upload.findViewById(R.id.uploadtreasure_p));
        recordVideo(upload, upload.findViewById(R.id.videobutton));
        chooseMaterial(upload, "铜器", "铜佛");
        chooseStyle(upload, "仿古");
        fill(upload, "铜佛", "1", "800", "100", "20", "宣德炉");
        upload.findViewById(R.id.sure).performClick();

        waitUntil(upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(begin.isFinishing());
        JsonObject auction = newest(uid);
        assertEquals("2", Store.text(auction, "salemode"));
        // The video auction runs 7 * 24 * 3600 = 604800 seconds, one week, after the same wait.
        assertEquals(PublishApi.WAIT + 7 * 24 * 3600, auction.get("deadline").getAsLong() - auction.get("time").getAsLong());
        assertEquals("4", Store.text(auction, "style"));
        assertEquals(1, auction.getAsJsonArray("pics").size());
        assertNotNull(Store.text(auction, "video"));
    }

    @Test
    public void auctionFieldsAreCheckedBeforePublishing() {
        String uid = Store.text(loggedInUser(), "id");
        UploadAuctionBeginActivity begin = begin();
        begin.findViewById(R.id.upload_auction_picture).performClick();
        UploadAuctionActivity upload = next(begin, UploadAuctionActivity.class);
        chooseMaterial(upload, "玉石", "翡翠");
        chooseStyle(upload, "现代");
        upload.findViewById(R.id.sure).performClick();
        assertEquals("请选择首页图片", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.uploadtreasure_p1).performClick();
        assertEquals("请先选择首页图片", ShadowToast.getTextOfLatestToast());
        pickPhoto(upload, upload.findViewById(R.id.uploadtreasure_p));
        // Each row holds name, count, start price, price interval and delivery fee, then the
        // expected toast; the detail field is always empty. Each row adds one more valid field, so
        // the rows trace the order of the checks. A zero count, start price or interval is
        // refused, and so is a negative fee, while fees of 0.5 and 0 both pass on to the
        // missing-detail message.
        String[][] steps = {
            {"", "", "", "", "", "请输入宝贝名称"},
            {"翡翠", "0", "", "", "", "宝贝数量不能小于等于零"},
            {"翡翠", "1", "0", "", "", "起始价不能小于等于零"},
            {"翡翠", "1", "100", "0", "", "加价区间不能小于等于零"},
            {"翡翠", "1", "100", "10", "-1", "运费不能小于零"},
            {"翡翠", "1", "100", "10", "0.5", "请输入详细描述"},
            {"翡翠", "1", "100", "10", "0", "请输入详细描述"},
        };
        for (String[] step : steps) {
            fill(upload, step[0], step[1], step[2], step[3], step[4], "");
            upload.findViewById(R.id.sure).performClick();
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
        // No refused submit stored an auction for this user.
        assertNull(newest(uid));
    }

    /**
     * Switching the first-level material again just as the children of the last one come, before
     * the second level is laid out: it keeps showing those until the new ones come.
     */
    @Test
    public void switchingTheMaterialListsItsChildren() {
        loggedInUser();
        UploadAuctionActivity upload = start(UploadAuctionActivity.class, new Intent(RuntimeEnvironment.getApplication(), UploadAuctionActivity.class));
        Spinner one = upload.findViewById(R.id.spinner_01);
        Spinner two = upload.findViewById(R.id.spinner_02);
        // children joins the names with no separator, so this compares the whole second-level list
        // in order.
        waitUntil(() -> children(two).equals("和田玉翡翠"));
        SpinnerAdapter shown = two.getAdapter();
        // The listener is called directly with position 2, bypassing the spinner's own selection
        // handling.
        one.getOnItemSelectedListener().onItemSelected(one, null, 2, 2);
        Publishing.idle();
        while (two.getAdapter() == shown) { // the tasks due, one at a time, as they come
            // When the main looper has nothing queued, the reply is still on its way, so the
            // thread yields instead of spinning. Otherwise exactly one task runs, so the loop
            // stops at the first task that swaps the adapter, before anything after it has run.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.yield();
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Position 3 is chosen at once, before any layout pass for the children that just arrived.
        one.getOnItemSelectedListener().onItemSelected(one, null, 3, 3);
        Publishing.idle();
        waitUntil(() -> children(two).equals("铜佛"));
    }

    private static String children(Spinner spinner) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.append(((Material) spinner.getItemAtPosition(i)).getMname());
        }
        return names.toString();
    }

    /** A waiting auction is edited from my auctions; once it runs, it can't be. */
    @Test
    public void editsAPictureAuction() {
        // The row gets status 0 and a start WAIT seconds from now, in the epoch seconds that
        // currentTimeMillis / 1000 gives, so my auctions lists it as waiting and shows its edit
        // button.
        JsonObject row = auction(Store.text(loggedInUser(), "id"), "青铜鼎", "2", false);
        row.addProperty("status", "0");
        row.addProperty("start", System.currentTimeMillis() / 1000 + PublishApi.WAIT);
        // The cover URL is kept to check that adding a photo in another slot leaves slot 0
        // unchanged.
        String cover = row.getAsJsonArray("pics").get(0).getAsString();
        MylotActivity lots = start(MylotActivity.class, new Intent(RuntimeEnvironment.getApplication(), MylotActivity.class));
        ListView list = lots.findViewById(R.id.lv_lot);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.myauction_edit_t).performClick();
        EditAuctionPicActivity edit = next(lots, EditAuctionPicActivity.class);
        EditText name = edit.findViewById(R.id.ed_name);
        waitUntil(() -> name.getText().toString().equals("青铜鼎"));
        // The edit screen shows the stored prices with two decimals.
        assertEquals("100.00", ((EditText) edit.findViewById(R.id.ed_pricestart)).getText().toString());
        assertEquals("10.00", ((EditText) edit.findViewById(R.id.ed_priceinterval)).getText().toString());
        chooseMaterial(edit, "铜器", "铜佛");
        chooseStyle(edit, "明清");
        name.setText("西周青铜鼎");
        ((EditText) edit.findViewById(R.id.ed_pricestart)).setText("150");
        pickPhoto(edit, edit.findViewById(R.id.uploadtreasure_p2));
        edit.findViewById(R.id.sure).performClick();

        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // These assertions read row itself, so they hold only because the edit is written into
        // that same stored object.
        assertEquals("西周青铜鼎", Store.text(row, "name"));
        assertEquals("150.00", Store.text(row, "pricestart"));
        // As when publishing, price follows the new start price, and 150 becomes 150.00 for both.
        assertEquals("150.00", Store.text(row, "price"));
        assertEquals("41", Store.text(row, "material"));
        assertEquals(cover, row.getAsJsonArray("pics").get(0).getAsString());
        assertEquals(3, row.getAsJsonArray("pics").size());

        // Moving start to now turns the same row into a running auction for the second visit to my
        // auctions.
        row.addProperty("start", System.currentTimeMillis() / 1000);
        ListView again = start(MylotActivity.class, new Intent(RuntimeEnvironment.getApplication(), MylotActivity.class)).findViewById(R.id.lv_lot);
        waitUntil(() -> again.getChildCount() == 1);
        assertEquals("拍卖中", ((TextView) again.getChildAt(0).findViewById(R.id.myauction_status_t)).getText().toString());
        // Once the auction runs, its edit button is GONE.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.myauction_edit_t).getVisibility());
    }

    @Test
    public void editsAVideoAuction() {
        JsonObject row = auction(Store.text(loggedInUser(), "id"), "紫砂壶", "1", true);
        String oldVideo = Store.text(row, "video");
        // This screen is started with the auction id as its only extra, not through my auctions.
        EditAuctionVideoActivity edit = start(EditAuctionVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditAuctionVideoActivity.class).putExtra("id", Store.text(row, "id")));
        EditText name = edit.findViewById(R.id.ed_name);
        waitUntil(() -> name.getText().toString().equals("紫砂壶"));
        chooseMaterial(edit, "瓷器", "青花瓷");
        chooseStyle(edit, "民国");
        ((EditText) edit.findViewById(R.id.ed_deliverfee)).setText("25");
        recordVideo(edit, edit.findViewById(R.id.editvideobutton));
        edit.findViewById(R.id.sure).performClick();

        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("25.00", Store.text(row, "deliverfee"));
        assertEquals("2", Store.text(row, "style"));
        // Recording a new video changes the stored video value.
        assertNotEquals(oldVideo, Store.text(row, "video"));
        assertEquals("1", Store.text(row, "salemode"));
    }
}
