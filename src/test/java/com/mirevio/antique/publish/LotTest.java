/*
 * Drives the my-lots screen against the stub server. Each test seeds auctions and bids straight
 * into the store through the Publishing helpers, starts MylotActivity, and runs the main thread
 * until the expected rows appear. The first test covers the user's own auctions, the empty next
 * page, opening a detail screen, deleting an ended auction and the tab of auctions the user bid
 * on. The second checks that a user with no auctions sees the empty view and then the bids tab.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.auction;
import static com.mirevio.antique.publish.Publishing.bid;
import static com.mirevio.antique.publish.Publishing.pullUp;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.MylotActivity;
import com.mirevio.antique.NowAuctionActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.PublishApi;
import stubserver.Store;

public class LotTest extends Stub {

    @After
    public void leave() {
        // Destroys the activities this test started, newest first, and clears the shared static
        // list, so the next test starts with none open.
        Publishing.leave();
    }

    /**
     * Reads a row's label; an id missing from the row fails with a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsMyAuctionsAndTheOnesIBidOn() {
        // The user from the later loggedInUser call is the one whose lots the screen lists, as the
        // owner names asserted below show; the first one only sells the auction that gets bid on.
        JsonObject seller = loggedInUser();
        JsonObject other = auction(Store.text(seller, "id"), "实时拍品", "1", false);
        JsonObject me = loggedInUser();
        String uid = Store.text(me, "id");
        JsonObject running = auction(uid, "七天拍品", "2", false);
        // Status 3 overrides the running status the helper sets, so this row shows as ended with
        // its delete control visible; the video flag leaves it a single picture.
        JsonObject ended = auction(uid, "流拍拍品", "2", true);
        ended.addProperty("status", "3");
        // Each bid also sets the auction's price, so after these two it is 150.00, which both the
        // current price and my price lines show.
        bid(uid, other, "120.00");
        bid(uid, other, "150.00");

        MylotActivity lots = start(MylotActivity.class, new Intent(RuntimeEnvironment.getApplication(), MylotActivity.class));
        ListView list = lots.findViewById(R.id.lv_lot);
        // waitUntil idles the main looper between checks, so the stub server's reply can fill the
        // rows.
        waitUntil(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("流拍拍品", text(first, R.id.auction_index_name));
        assertEquals("拍卖结束", text(first, R.id.myauction_status_t));
        assertEquals("宝主：" + AccountApi.displayName(me), text(first, R.id.auction_index_class));
        assertEquals(View.VISIBLE, first.findViewById(R.id.myauction_dete_t).getVisibility());
        assertEquals("拍卖中", text(second, R.id.myauction_status_t));
        assertEquals("100.00元", text(second, R.id.auction_index_money));
        assertEquals(View.GONE, second.findViewById(R.id.myauction_dete_t).getVisibility());
        // Only two auctions exist, so pulling for the next page gets nothing and the screen says
        // there is no more data.
        pullUp(lots.findViewById(R.id.main_pull_refresh_view));
        assertTrue(ShadowToast.showedToast("没有更多数据了"));

        second.findViewById(R.id.auction_index_detail).performClick();
        // The tap only records the Intent, which is read here without starting the screen; sale
        // mode 2 leads to the seven-day screen.
        Intent detail = shadowOf(lots).getNextStartedActivity();
        assertEquals(SevenAuctionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.text(running, "id"), detail.getStringExtra("gid"));
        assertEquals(running.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));

        // idle lets the confirm dialog show before its sure button is tapped.
        first.findViewById(R.id.myauction_dete_t).performClick();
        Publishing.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        waitUntil(() -> ShadowToast.showedToast("删除成功"));
        assertNull(store().get(PublishApi.AUCTIONS, Store.text(ended, "id")));
        waitUntil(() -> list.getChildCount() == 1);

        lots.findViewById(R.id.lot_goods).performClick();
        // After the delete the old list already holds one row, so the count alone could pass
        // before the bids tab reloads; the name check waits for the new row.
        waitUntil(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.auction_index_name).equals("实时拍品"));
        View mine = list.getChildAt(0);
        assertEquals("宝主：" + AccountApi.displayName(seller), text(mine, R.id.auction_index_user));
        assertEquals("当前价格：150.00元", text(mine, R.id.auction_now_price));
        assertEquals("150.00元", text(mine, R.id.auction_my_price));
        assertEquals("正在拍卖", text(mine, R.id.myauction_status_t));
        mine.findViewById(R.id.myauction_go_t).performClick();
        Intent now = shadowOf(lots).getNextStartedActivity();
        assertEquals(NowAuctionActivity.class.getName(), now.getComponent().getClassName());
        assertEquals(Store.text(other, "id"), now.getStringExtra("gid"));
        // Sale mode 1 leads to the now-auction screen, which receives the cover under the key
        // fistPic.
        assertEquals(other.getAsJsonArray("pics").get(0).getAsString(), now.getStringExtra("fistPic"));
    }

    @Test
    public void aBidderWithNoAuctionsSeesTheOnesTheyBidOn() {
        // The first user only owns the auction; the second, logged in last, has no auctions of
        // their own and only bids.
        JsonObject other = auction(Store.text(loggedInUser(), "id"), "实时拍品", "1", false);
        String uid = Store.text(loggedInUser(), "id");
        bid(uid, other, "700.00");
        MylotActivity lots = start(MylotActivity.class, new Intent(RuntimeEnvironment.getApplication(), MylotActivity.class));
        View nothing = lots.findViewById(R.id.nothing);
        View lists = lots.findViewById(R.id.main_pull_refresh_view);
        // With no own auctions the empty view shows instead of the list; switching to the bids tab
        // below hides it again.
        waitUntil(() -> nothing.getVisibility() == View.VISIBLE);
        lots.findViewById(R.id.lot_goods).performClick();
        ListView list = lots.findViewById(R.id.lv_lot);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("700.00元", text(list.getChildAt(0), R.id.auction_my_price));
        assertEquals(View.GONE, nothing.getVisibility());
        assertEquals(View.VISIBLE, lists.getVisibility());
    }
}
