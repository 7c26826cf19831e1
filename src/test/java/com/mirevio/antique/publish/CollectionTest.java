/*
 * Checks the my-collections screen against collection rows put straight into the store. It checks
 * which rows the screen lists, which detail screen a row's picture opens and with what extras, and
 * how cancelling removes a collection from both the store and the list. Collections made with
 * types 1, 2 and 3, for a good, an auction and a show, each open a different detail activity. The
 * second test cancels twice while the reply to the first cancel is still waiting for the main
 * thread.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.auction;
import static com.mirevio.antique.publish.Publishing.collect;
import static com.mirevio.antique.publish.Publishing.goods;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.MycollectionActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MarketApi;
import stubserver.PublishApi;
import stubserver.ShowApi;
import stubserver.Store;

public class CollectionTest extends Stub {

    @After
    public void leave() {
        Publishing.leave();
    }

    /**
     * Reads a TextView inside one list row as a plain string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent opened(MycollectionActivity screen, View row, Class<?> detail) {
        row.findViewById(R.id.collection_img).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only the
        // activity that its own click started.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void listsOpensAndRemovesMyCollections() {
        String owner = Store.text(loggedInUser(), "id");
        JsonObject good = goods(owner, "黄花梨手串", 1, false);
        JsonObject lot = auction(owner, "青花盘", "2", false);
        JsonObject show = new JsonObject();
        show.addProperty("uid", owner);
        show.addProperty("topic", "我的和田玉");
        show.addProperty("material", "11");
        show.addProperty("pic", Stub.SERVER.url() + "/files/show.png");
        show.addProperty("praisecount", 7);
        store().insert(ShowApi.SHOWS, show);
        // This good is collected and then deleted from GOODS, so its collection refers to a good
        // that no longer exists.
        JsonObject gone = goods(owner, "已删除的宝贝", 1, false);
        String uid = Store.text(loggedInUser(), "id");
        JsonObject goodCollection = collect(uid, "1", good);
        collect(uid, "1", gone);
        collect(uid, "2", lot);
        collect(uid, "3", show);
        store().delete(PublishApi.GOODS, gone.get("id").getAsInt());

        MycollectionActivity screen = start(MycollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MycollectionActivity.class));
        ListView list = screen.findViewById(R.id.lv_mycollection);
        // Three rows appear, not four: the collection whose good was deleted is not listed.
        waitUntil(() -> list.getChildCount() == 3);
        // The expected order is the reverse of the order in which the collections were made above:
        // show, auction, then good.
        View showRow = list.getChildAt(0);
        View lotRow = list.getChildAt(1);
        View goodRow = list.getChildAt(2);
        assertEquals("我的和田玉", text(showRow, R.id.collection_index_name));
        assertEquals("分类：和田玉", text(showRow, R.id.collection_index_class));
        assertEquals("人气  7", text(showRow, R.id.collection_index_people));
        assertEquals("青花盘", text(lotRow, R.id.collection_index_name));
        assertEquals("分类：青花瓷", text(goodRow, R.id.collection_index_class));

        assertEquals(Store.text(show, "id"), opened(screen, showRow, ShowdetailActivity.class).getStringExtra("id"));
        Intent seven = opened(screen, lotRow, SevenAuctionActivity.class);
        assertEquals(Store.text(lot, "id"), seven.getStringExtra("gid"));
        assertEquals(lot.getAsJsonArray("pics").get(0).getAsString(), seven.getStringExtra("firstPic"));
        Intent antique = opened(screen, goodRow, AntiqueDetailInfoActivity.class);
        assertEquals(Store.text(good, "id"), antique.getStringExtra("goodId"));
        assertEquals(good.getAsJsonArray("pics").get(0).getAsString(), antique.getStringExtra("firstPic"));

        // Cancelling asks for confirmation first, and the collection is removed only after sure is
        // clicked in that dialog.
        goodRow.findViewById(R.id.mycollection_cancel).performClick();
        // idle runs what the cancel click queued before the latest dialog is looked up.
        Publishing.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        waitUntil(() -> ShadowToast.showedToast("取消收藏成功"));
        // The collection row is gone from the store before the list is checked to shrink to two.
        assertNull(store().get(MarketApi.COLLECTIONS, Store.text(goodCollection, "id")));
        waitUntil(() -> list.getChildCount() == 2);
    }

    /** The second collection is cancelled while the first one's reply is still on its way: both go. */
    @Test
    public void cancelsTwoCollectionsOneAfterTheOther() throws InterruptedException {
        String owner = Store.text(loggedInUser(), "id");
        String uid = Store.text(loggedInUser(), "id");
        collect(uid, "1", goods(owner, "紫檀笔筒", 1, false));
        collect(uid, "1", goods(owner, "青花碗", 1, false));
        MycollectionActivity screen = start(MycollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MycollectionActivity.class));
        ListView list = screen.findViewById(R.id.lv_mycollection);
        waitUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.mycollection_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        // This loop polls only the store and never runs the main looper, so the server has done
        // the first cancel while its reply still waits to be handled and both rows remain listed.
        while (store().find(MarketApi.COLLECTIONS, c -> uid.equals(Store.text(c, "uid"))).size() == 2) {
            Thread.sleep(10); // the server has it; its reply waits for the main thread
        }
        // The second row is cancelled while the list still holds both rows, and both collections
        // must still disappear.
        list.getChildAt(1).findViewById(R.id.mycollection_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        waitUntil(() -> list.getChildCount() == 0);
        // With the list empty, the nothing view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothing).getVisibility());
    }
}
