/*
 * Drives the owner's page (BobyZhuRenActivity), the box tab of the main screen, the user center's
 * announcements and the three-step box upgrade under Robolectric, against records seeded into the
 * stub server's store by the Discover helpers. Each test seeds users, goods, shows or auctions,
 * builds the activity, waits until its asynchronous loads fill the views, and then checks texts
 * and the class and extras of the next started activity. Discover.reset runs before every test so
 * that statics one test sets in GlobalParams don't leak into the next.
 */
package com.mirevio.antique.discover;

import static com.mirevio.antique.discover.Discover.click;
import static com.mirevio.antique.discover.Discover.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.GongGaoActivity;
import com.mirevio.antique.GongGaoDetailActivity;
import com.mirevio.antique.MycollectionActivity;
import com.mirevio.antique.MylotActivity;
import com.mirevio.antique.MyshowActivity;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.UpdateBoxStep1Activity;
import com.mirevio.antique.UpdateBoxStep2Activity;
import com.mirevio.antique.UpdateBoxStep3Activity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.support.Stub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.MarketApi;
import stubserver.OrderApi;
import stubserver.Store;

/**
 * Extends Stub, which supplies the store(), loggedInUser(), waitFor and SERVER these tests rely
 * on.
 */
public class BoxTest extends Stub {

    @Before
    public void setUp() {
        // GlobalParams holds location and popups in statics that outlive any activity, so they
        // must be cleared before each test rather than after.
        Discover.reset();
    }

    @Test
    public void ownersPageShowsHisCountsAndOpensHisGoodsShowsAndAuctions() {
        JsonObject owner = Discover.user("老周");
        JsonObject good = Discover.good(owner, "青花小罐");
        Discover.good(owner, "黄花梨笔筒");
        JsonObject show = Discover.show(owner, "和田玉把件");
        // Salemode "2" is the seven-day kind, the kind whose click is expected to open
        // SevenAuctionActivity.
        JsonObject auction = Discover.auction(owner, "铜佛", "2");
        // An order by the logged-in user for the first good, with its status then set to "3"; the
        // trade count the page shows as "1" depends on this record.
        JsonObject sold = OrderApi.create(store(), Store.text(loggedInUser(), "id"), "1", good, null, null, null);
        sold.addProperty("status", "3");

        // The photo extra is put as an explicit null, so the page is built without a photo URL.
        Intent intent = new Intent().putExtra("userId", Store.text(owner, "id")).putExtra("userphoto", (String) null);
        BobyZhuRenActivity page = Robolectric.buildActivity(BobyZhuRenActivity.class, intent).setup().get();
        AdapterView<?> goods = page.findViewById(R.id.gv_baozhu);
        // The lists and the counts arrive separately, so the wait covers both the adapter and the
        // trade count; waiting on the adapter alone could read the counts before they load.
        waitFor(() -> goods.getAdapter() != null && "1".equals(text(page, R.id.his_jiaoyi_num)));
        assertEquals("老周", text(page, R.id.box_index_name));
        // Two goods were seeded for the owner, so the treasure count is 2; the show and auction
        // counts are 1 each.
        assertEquals("2", text(page, R.id.his_treasure_num));
        assertEquals("1", text(page, R.id.his_show_num));
        assertEquals("1", text(page, R.id.his_auction_num));
        // Row 0 holds the good inserted second, so the list is not in insertion order; the click
        // at position 1 therefore targets 青花小罐, whose id the detail intent must carry.
        assertEquals("黄花梨笔筒", text(Discover.row(goods, 0), R.id.tv_market_name));
        click(goods, 1);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(AntiqueDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.text(good, "id"), detail.getStringExtra("goodId"));

        // Switching to the shows tab fills a different grid, which has its own load to wait for.
        page.findViewById(R.id.his_show).performClick();
        AdapterView<?> shows = page.findViewById(R.id.gv_baozhu_show);
        waitFor(() -> shows.getAdapter() != null);
        assertEquals("和田玉把件", text(Discover.row(shows, 0), R.id.show_index_name));
        click(shows, 0);
        Intent showDetail = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowdetailActivity.class.getName(), showDetail.getComponent().getClassName());
        assertEquals(Store.text(show, "id"), showDetail.getStringExtra("id"));

        page.findViewById(R.id.his_auction).performClick();
        AdapterView<?> auctions = page.findViewById(R.id.gv_baozhu_auction);
        waitFor(() -> auctions.getAdapter() != null);
        // The auction's stored price "100.00" is shown with a yuan sign as "¥100.00".
        assertEquals("¥100.00", text(Discover.row(auctions, 0), R.id.tv_market_price));
        click(auctions, 0);
        Intent auctionDetail = shadowOf(page).getNextStartedActivity();
        assertEquals(SevenAuctionActivity.class.getName(), auctionDetail.getComponent().getClassName());
        // The auction screen takes its id under "gid", not "id" as the show detail does.
        assertEquals(Store.text(auction, "id"), auctionDetail.getStringExtra("gid"));
    }

    @Test
    public void aLikeAnsweredAfterItsRowShowsAnotherAuctionLeavesThatAuctionsCount() {
        JsonObject owner = Discover.user("老李");
        Discover.auction(owner, "铜镜", "2");
        // Two auctions: the first keeps the praise count 3 set by Discover's item builder, the
        // second has 5, so the two rows show different counts.
        Discover.auction(owner, "玉璧", "2").addProperty("praisecount", 5);
        loggedInUser();
        Intent intent = new Intent().putExtra("userId", Store.text(owner, "id")).putExtra("userphoto", (String) null);
        BobyZhuRenActivity page = Robolectric.buildActivity(BobyZhuRenActivity.class, intent).setup().get();
        page.findViewById(R.id.his_auction).performClick();
        AdapterView<?> auctions = page.findViewById(R.id.gv_baozhu_auction);
        // Both rows must be in the adapter before row 0 is built, or the rebind to position 1
        // below would have nothing to show.
        waitFor(() -> auctions.getAdapter() != null && auctions.getAdapter().getCount() == 2);
        View row = Discover.row(auctions, 0);
        // The like is sent for the auction that row 0 shows now; its reply comes back later.
        row.findViewById(R.id.tv_now_aution_zan_count).performClick();
        auctions.getAdapter().getView(1, row, auctions); // scrolled on: the row now shows the other auction
        // The count is captured after the rebind, so it is the other auction's count, which the
        // late reply must not overwrite.
        String count = text(row, R.id.tv_now_aution_zan_count);
        // Waiting for the success toast makes sure the like's reply has been handled before the
        // row is checked again.
        waitFor(() -> ShadowToast.showedToast("点赞成功"));
        assertEquals(count, text(row, R.id.tv_now_aution_zan_count));
    }

    @Test
    public void myBoxCountsWhatIHoldAndOpensMyLists() {
        JsonObject me = loggedInUser();
        // The account name is set on my user record, and the box tab is expected to show it as the
        // box name.
        me.addProperty("account", "小王");
        Discover.good(me, "紫檀手串");
        Discover.good(me, "翡翠挂件");
        Discover.show(me, "我的铜佛");
        Discover.auction(me, "粉彩碗", "1");
        JsonObject collection = new JsonObject();
        // A collection record for me; collection_num counts it, so the tab should show 1.
        collection.addProperty("uid", Store.text(me, "id"));
        collection.addProperty("otype", "1");
        collection.addProperty("gid", "1");
        store().insert(MarketApi.COLLECTIONS, collection);

        // openTab builds PlayActivity and clicks the box button, which triggers the tab's loads.
        PlayActivity activity = Discover.openTab(R.id.ib_box);
        // The collection count and the name are awaited together because they come from different
        // loads.
        waitFor(() -> "1".equals(text(activity, R.id.collection_num)) && "小王".equals(text(activity, R.id.box_index_name)));
        assertEquals("2", text(activity, R.id.treasure_num));
        assertEquals("1", text(activity, R.id.show_num));
        // The one auction seeded for me, with salemode "1", is counted as a lot.
        assertEquals("1", text(activity, R.id.lot_num));

        // The two arrays are matched by index: each button must open the screen at the same
        // position, with the photo opening the user center.
        int[] buttons = {R.id.box_index_my_treasure, R.id.box_index_my_show, R.id.box_index_my_collection,
                R.id.box_index_my_auction, R.id.box_index_photo};
        Class<?>[] screens = {MytreasureActivity.class, MyshowActivity.class, MycollectionActivity.class,
                MylotActivity.class, UsercenterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each pass sees only the
            // start its own click caused.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void announcementsOpenFromTheUserCenterAndShowTheirPage() {
        loggedInUser();
        // The user center needs no extras; a logged-in user is set up first.
        Activity center = Robolectric.buildActivity(UsercenterActivity.class, new Intent()).setup().get();
        center.findViewById(R.id.gonggao).performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(GongGaoActivity.class.getName(), intent.getComponent().getClassName());

        // The intent the user center started is reused to build the announcement list, just as the
        // system would launch it.
        Activity list = Robolectric.buildActivity(GongGaoActivity.class, intent).setup().get();
        AdapterView<?> notices = list.findViewById(R.id.lv_gonggao);
        waitFor(() -> notices.getAdapter() != null);
        assertEquals("用户协议", text(Discover.row(notices, 0), R.id.message_title));
        // Rows 0 and 2 carry titles the stub server supplies for the announcement list.
        assertEquals("交易须知", text(Discover.row(notices, 2), R.id.message_title));
        click(notices, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(GongGaoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row's page is expected at the server's common_info address with request=2,
        // passed on as the "url" extra.
        String url = SERVER.url() + "/api/common_info.php?request=2";
        assertEquals(url, detail.getStringExtra("url"));

        Activity page = Robolectric.buildActivity(GongGaoDetailActivity.class, detail).setup().get();
        // The detail screen loads that same address into its WebView, as the WebView's shadow
        // records.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void upgradingTheBoxGoesThroughItsThreeStepsBackToMyShows() {
        // The first step needs no extras; paying moves on to step 2.
        Activity step1 = Robolectric.buildActivity(UpdateBoxStep1Activity.class, new Intent()).setup().get();
        step1.findViewById(R.id.pay_now).performClick();
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertEquals(UpdateBoxStep2Activity.class.getName(), toStep2.getComponent().getClassName());

        Activity step2 = Robolectric.buildActivity(UpdateBoxStep2Activity.class, toStep2).setup().get();
        // Picking the zfb option sets its marker's background to pay_method_icon and the wx
        // marker's to default_address_icon; getCreatedFromResId reads back which drawable each
        // background came from.
        step2.findViewById(R.id.zfb).performClick();
        assertEquals(R.drawable.pay_method_icon,
                shadowOf(step2.findViewById(R.id.zfb_p).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.default_address_icon,
                shadowOf(step2.findViewById(R.id.wx_p).getBackground()).getCreatedFromResId());
        step2.findViewById(R.id.pay_money).performClick();
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        assertEquals(UpdateBoxStep3Activity.class.getName(), toStep3.getComponent().getClassName());

        Activity step3 = Robolectric.buildActivity(UpdateBoxStep3Activity.class, toStep3).setup().get();
        // Finishing the last step goes back to my shows, not back to the box.
        step3.findViewById(R.id.finish).performClick();
        assertEquals(MyshowActivity.class.getName(), shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
    }
}
