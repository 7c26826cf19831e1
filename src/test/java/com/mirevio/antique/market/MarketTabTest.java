/*
 * Robolectric tests that drive the market tab of PlayActivity against rows that Market seeds in
 * the stub store. Each test seeds goods or auctions, calls start(), and then acts on the grid, the
 * filter popups held in GlobalParams static fields, or the banner. It checks the grid's cells, the
 * toasts, and the intent the activity starts next. listed() maps each grid item back to its stored
 * JSON row, so a filter can be checked against server fields rather than cell text. Popups are
 * reached through suppliers, so each attempt reads the current GlobalParams field and not a value
 * captured earlier.
 */
package com.mirevio.antique.market;

import static com.mirevio.antique.market.Market.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.AdvertiaseListActivity;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.NowAuctionActivity;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.TitleAdvertaiseActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.global.GlobalParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.PublishApi;
import com.mirevio.antique.support.Stub;

/** The market tab, the first screen of the program, and the lists it opens. */
public class MarketTabTest extends Stub {

    /**
     * Replaced on every start(), so a test that starts twice works on the newest screen from then
     * on.
     */
    private PlayActivity activity;
    private GridView grid;

    /**
     * setup() takes the activity through create, start and resume. Market.count gives -1 while the
     * grid has no adapter, so the condition covers both "no adapter yet" and "adapter still
     * empty".
     */
    private void start() {
        activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        grid = activity.findViewById(R.id.gv_market);
        waitFor(() -> Market.count(grid) > 0);
    }

    /** The goods the grid lists, as the server holds them. */
    private List<JsonObject> listed() {
        // The list is rebuilt on every call, so lists() and listed() reflect whatever page or
        // filter the grid shows at that moment.
        List<JsonObject> goods = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each MtGoods item holds only the id. The full stored row is fetched so callers can
            // read material, style and price from the server side.
            goods.add(store().get(PublishApi.GOODS, ((MtGoods) grid.getAdapter().getItem(i)).getMtgid()));
        }
        return goods;
    }

    /**
     * contains relies on Gson's JsonObject.equals, which compares members, so a seeded row matches
     * the fetched row when their fields are equal.
     */
    private boolean lists(JsonObject good) {
        return listed().contains(good);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so two calls check two
     * successive launches. If nothing was started, the null intent fails the test at getComponent.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the popup until its list shows the entries (they come with the tab's first replies). */
    private ListView openPopup(int opener, Supplier<PopupWindow> popup, int list) {
        // A one-element array lets the lambda hand back the list it found, since captured locals
        // must be effectively final.
        ListView[] shown = new ListView[1];
        waitFor(() -> {
            // A popup still showing from the last attempt is dismissed first, so the click on the
            // opener shows it afresh instead of acting on an open one.
            if (popup.get() != null && popup.get().isShowing()) {
                popup.get().dismiss();
            }
            click(opener);
            // The supplier is read after the click, because the click is what makes the popup in
            // the GlobalParams field show.
            shown[0] = popup.get().getContentView().findViewById(list);
            return Market.count(shown[0]) > 0;
        });
        return shown[0];
    }

    /**
     * Looks the id up in the popup's content view, not in the activity, because popup views are
     * not part of the activity's layout.
     */
    private static View in(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    /**
     * Eleven goods are seeded so the list needs a second page of ten.
     */
    @Test
    public void browsesTheGoodsPageByPageAndOpensOne() {
        JsonObject seller = Market.seller();
        JsonObject newest = null;
        for (int i = 1; i <= 11; i++) {
            newest = Market.good(seller, "浏览宝贝" + i, "100.00", "12", "1");
        }
        // The page count comes from every stored good with a positive count, not just the eleven
        // seeded here, so rows that already exist in the store are paged through too.
        int onSale = store().find(PublishApi.GOODS, g -> g.get("count").getAsInt() > 0).size();
        start();
        PullToRefreshScrollView list = activity.findViewById(R.id.main_pull_refresh_view);
        // The first page holds ten cells, newest first, so the last good seeded sits at position
        // 0.
        assertEquals(10, Market.count(grid));
        assertEquals("浏览宝贝11", Market.text(grid, 0, R.id.tv_market_name));
        assertEquals("¥100.00", Market.text(grid, 0, R.id.tv_market_price));

        // (onSale + 9) / 10 rounds up. With onSale = 11 it is 20 / 10 = 2, so the loop runs once
        // and expects min(20, 11) = 11 cells.
        for (int page = 2; page <= (onSale + 9) / 10; page++) {
            int shown = Math.min(page * 10, onSale);
            Market.pullUp(list);
            waitFor(() -> Market.count(grid) == shown);
        }
        // Position 10 is the eleventh cell; newest first, it holds the first good seeded.
        assertEquals("浏览宝贝1", Market.text(grid, 10, R.id.tv_market_name));
        // One more pull past the last page brings the no-more-data toast instead of new cells.
        Market.pullUp(list);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Pulling down at the top reloads page 1, so the grid drops back from eleven cells to ten.
        Market.pullDown(list);
        waitFor(() -> Market.count(grid) == 10);

        Market.click(grid, 0);
        Intent detail = nextStarted(AntiqueDetailInfoActivity.class);
        assertEquals(id(newest), detail.getStringExtra("goodId"));
        // No pictures were passed to Market.good, so pics holds the one generated address, and the
        // detail screen gets it as firstPic.
        assertEquals(newest.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));
    }

    /**
     * Seeds nothing, so the banner entries come from what the stub server already answers.
     */
    @Test
    public void bannerAdsCycleAndATapOpensTheAdsPage() {
        start();
        View pager = activity.findViewById(R.id.new_version_viewpager);
        android.view.ViewGroup dots = activity.findViewById(R.id.point_group);
        // The dots are added once the banner reply is handled; the test waits for them before
        // switching to the market tab.
        waitFor(() -> dots.getChildCount() > 0);
        click(R.id.tv_antique_market);
        // One dot per banner entry, so two dots means two ads.
        assertEquals(2, dots.getChildCount());

        // Market.tap sends down, a 1-pixel move and up at x = 200, so the pager sees a tap with
        // jitter rather than a clean tap.
        Market.tap(pager, 200);
        Intent ad = nextStarted(TitleAdvertaiseActivity.class);
        assertEquals(SERVER.url() + "/api/common_info.php?request=5", ad.getStringExtra("addUrl"));
        // Idling the main looper for five seconds lets the banner timer move the pager on. The
        // enabled dot marks the current page, so after one step dot 1 is enabled and dot 0 is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        Market.tap(pager, 200);
        ad = nextStarted(TitleAdvertaiseActivity.class);
        assertEquals(SERVER.url() + "/api/common_info.php?request=2", ad.getStringExtra("addUrl"));

        // Builds the ads screen from the very intent the tap produced, to check that its WebView
        // loads exactly the addUrl it was given.
        TitleAdvertaiseActivity page = Robolectric.buildActivity(TitleAdvertaiseActivity.class, ad).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(ad.getStringExtra("addUrl"), shadowOf(web).getLastLoadedUrl());
    }

    /**
     * The first screen is left on the auction tab. The second start() builds a new PlayActivity,
     * whose banner must still open the market ad (request=5).
     */
    @Test
    public void theLauncherOpenedAgainShowsTheMarketBanner() {
        start();
        click(R.id.tv_antique_auction);
        start();
        android.view.ViewGroup dots = activity.findViewById(R.id.point_group);
        waitFor(() -> dots.getChildCount() > 0);
        Market.tap(activity.findViewById(R.id.new_version_viewpager), 200);
        assertEquals(SERVER.url() + "/api/common_info.php?request=5",
                nextStarted(TitleAdvertaiseActivity.class).getStringExtra("addUrl"));
    }

    /**
     * The two goods carry different material codes, "11" and "21", so the filter result can show
     * one and hide the other.
     */
    @Test
    public void filtersByTheTwoLevelsOfMaterial() {
        JsonObject seller = Market.seller();
        JsonObject jade = Market.good(seller, "材质和田玉牌", "300.00", "11", "2");
        JsonObject wood = Market.good(seller, "材质紫檀手串", "3000.00", "21", "2");
        start();
        ListView first = openPopup(R.id.tv_material, () -> GlobalParams.CATEGORYONEPOP, R.id.lv_category_one);
        // The first-level list is filled from the tab's replies; openPopup has already waited
        // until it had entries.
        assertEquals("玉石", Market.text(first, 0, R.id.tv_category_name));

        // the second level opens again after being closed by a tap beside it
        Market.click(first, 0);
        // The second-level popup is recognised as open by its title, which names the first-level
        // entry that was tapped.
        waitFor(() -> GlobalParams.CATEGORYTWOPOP != null && GlobalParams.CATEGORYTWOPOP.isShowing()
                && "玉石".equals(((TextView) in(GlobalParams.CATEGORYTWOPOP, R.id.tv_material_title)).getText().toString()));
        // A tap on ll_left_two closes the second level. The next tap on a different entry must
        // open it again, this time with that entry's title.
        in(GlobalParams.CATEGORYTWOPOP, R.id.ll_left_two).performClick();
        Market.click(first, 1);
        waitFor(() -> GlobalParams.CATEGORYTWOPOP != null && GlobalParams.CATEGORYTWOPOP.isShowing()
                && "木器".equals(((TextView) in(GlobalParams.CATEGORYTWOPOP, R.id.tv_material_title)).getText().toString()));
        in(GlobalParams.CATEGORYTWOPOP, R.id.tv_category_two_back).performClick();

        Market.click(first, 0);
        waitFor(() -> GlobalParams.CATEGORYTWOPOP != null && GlobalParams.CATEGORYTWOPOP.isShowing()
                && "玉石".equals(((TextView) in(GlobalParams.CATEGORYTWOPOP, R.id.tv_material_title)).getText().toString()));
        ListView second = (ListView) in(GlobalParams.CATEGORYTWOPOP, R.id.lv_category_two);
        assertEquals("和田玉", Market.text(second, 0, R.id.tv_category_name));
        Market.click(second, 0);
        // Confirming in the second level closes the first-level popup as well, as the next
        // assertion checks.
        in(GlobalParams.CATEGORYTWOPOP, R.id.tv_category_two_ok).performClick();
        assertFalse(GlobalParams.CATEGORYONEPOP.isShowing());
        waitFor(() -> lists(jade) && !lists(wood));
        // Every listed good must carry material "11", the code of the jade good, not just the
        // seeded one.
        for (JsonObject good : listed()) {
            assertEquals("11", good.get("material").getAsString());
        }

        Market.click(grid, listed().indexOf(jade));
        assertEquals(id(jade), nextStarted(AntiqueDetailInfoActivity.class).getStringExtra("goodId"));
    }

    /**
     * Opens the material popup, closes it without choosing, and then pulls down. The reload must
     * still fill the grid, and a tap must still open a detail screen.
     */
    @Test
    public void aPullInTheMaterialFilterBeforeAChoiceReloadsTheGoods() {
        Market.good(Market.seller(), "下拉刷新宝贝", "100.00", "12", "1");
        start();
        click(R.id.tv_material);
        GlobalParams.CATEGORYONEPOP.dismiss();
        Market.pullDown(activity.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> Market.count(grid) > 0);
        Market.click(grid, 0);
        nextStarted(AntiqueDetailInfoActivity.class);
    }

    /**
     * The three goods share material "31" but differ in style ("1", "2", "3") and in price (300,
     * 3000 and 9000).
     */
    @Test
    public void filtersByStyleAndByPriceRange() {
        JsonObject seller = Market.seller();
        JsonObject cheap = Market.good(seller, "款式明清盘", "300.00", "31", "1");
        JsonObject vase = Market.good(seller, "款式民国瓶", "3000.00", "31", "2");
        JsonObject dear = Market.good(seller, "款式现代杯", "9000.00", "31", "3");
        start();
        ListView styles = openPopup(R.id.tv_style, () -> GlobalParams.STYLEONEPOP, R.id.lv_category_one);
        // OK with no style chosen only shows a toast; the list is left as it was.
        in(GlobalParams.STYLEONEPOP, R.id.tv_style_one_ok).performClick();
        assertEquals("请选择款式", ShadowToast.getTextOfLatestToast());
        assertEquals("民国", Market.text(styles, 1, R.id.tv_category_name));
        Market.click(styles, 1);
        in(GlobalParams.STYLEONEPOP, R.id.tv_style_one_ok).performClick();
        // Style entry 1 filters to style "2": the vase is listed and the cheap plate is not.
        waitFor(() -> lists(vase) && !lists(cheap));
        for (JsonObject good : listed()) {
            assertEquals("2", good.get("style").getAsString());
        }

        ListView prices = openPopup(R.id.tv_price, () -> GlobalParams.PRICEPOP, R.id.lv_price);
        // As with style, OK before choosing a price row only shows a toast.
        in(GlobalParams.PRICEPOP, R.id.tv_category_one_ok).performClick();
        assertEquals("请选择价格区间", ShadowToast.getTextOfLatestToast());
        assertEquals("2000", Market.text(prices, 3, R.id.tv_min_price));
        Market.click(prices, 3);
        in(GlobalParams.PRICEPOP, R.id.tv_category_one_ok).performClick();
        // Row 3 starts at 2000, and the check below expects every listed price within 2000 to
        // 5000. So the 3000 vase stays, while 300 and 9000 drop out.
        waitFor(() -> lists(vase) && !lists(cheap) && !lists(dear));
        for (JsonObject good : listed()) {
            double price = good.get("price").getAsDouble();
            assertTrue(price >= 2000 && price <= 5000);
        }

        openPopup(R.id.tv_price, () -> GlobalParams.PRICEPOP, R.id.lv_price);
        ((EditText) in(GlobalParams.PRICEPOP, R.id.ed_min_price)).setText("200");
        // A custom range needs both ends; with only the minimum filled, a toast is shown instead.
        in(GlobalParams.PRICEPOP, R.id.btn_price_selected).performClick();
        assertEquals("最低价和最高价都不能为空", ShadowToast.getTextOfLatestToast());
        openPopup(R.id.tv_price, () -> GlobalParams.PRICEPOP, R.id.lv_price);
        ((EditText) in(GlobalParams.PRICEPOP, R.id.ed_min_price)).setText("200");
        ((EditText) in(GlobalParams.PRICEPOP, R.id.ed_max_price)).setText("400");
        in(GlobalParams.PRICEPOP, R.id.btn_price_selected).performClick();
        // The range 200 to 400 takes in only the 300 good.
        waitFor(() -> lists(cheap) && !lists(vase));

        openPopup(R.id.tv_price, () -> GlobalParams.PRICEPOP, R.id.lv_price);
        // The rl_eight_price row followed by OK lists the 9000 good and not the 3000 one.
        in(GlobalParams.PRICEPOP, R.id.rl_eight_price).performClick();
        in(GlobalParams.PRICEPOP, R.id.tv_category_one_ok).performClick();
        waitFor(() -> lists(dear) && !lists(vase));
        Market.click(grid, listed().indexOf(dear));
        assertEquals(id(dear), nextStarted(AntiqueDetailInfoActivity.class).getStringExtra("goodId"));
    }

    /**
     * salemode "2" makes the seven-day auction and "1" the instant one. Both start at 100.00,
     * which Market also stores as the current price.
     */
    @Test
    public void browsesTheSevenDayAndInstantAuctions() {
        JsonObject seller = Market.seller();
        JsonObject seven = Market.auction(seller, "七天青花瓶", "2", "100.00");
        JsonObject instant = Market.auction(seller, "即时铜佛", "1", "100.00");
        start();
        TextView market = activity.findViewById(R.id.tv_antique_market);
        click(R.id.tv_antique_auction);
        // The auction tab opens on the seven-day list, so the wait also checks that the seven-day
        // auction sits in the first cell.
        waitFor(() -> Market.count(grid) > 0 && "七天青花瓶".equals(Market.text(grid, 0, R.id.tv_market_name)));
        // Leaving the market tab turns its top compound drawable to the normal resource; coming
        // back to the tab restores the pressed one.
        assertEquals(R.drawable.antique_market_normal, shadowOf(market.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals("¥100.00", Market.text(grid, 0, R.id.tv_market_price));
        Market.click(grid, 0);
        Intent detail = nextStarted(SevenAuctionActivity.class);
        assertEquals(id(seven), detail.getStringExtra("gid"));
        assertEquals(seven.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));

        click(R.id.tv_now_auction);
        waitFor(() -> Market.count(grid) > 0 && "即时铜佛".equals(Market.text(grid, 0, R.id.tv_market_name)));
        Market.click(grid, 0);
        detail = nextStarted(NowAuctionActivity.class);
        assertEquals(id(instant), detail.getStringExtra("gid"));
        // The instant auction screen is handed its first picture under the extra key fistPic,
        // while the seven-day screen uses firstPic.
        assertEquals(instant.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("fistPic"));

        click(R.id.tv_antique_market);
        assertEquals(R.drawable.antique_market_pressed, shadowOf(market.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void opensATopicAndItsGoods() {
        JsonObject seller = Market.seller();
        JsonObject jade = Market.good(seller, "专题翡翠镯", "800.00", "12", "2");
        JsonObject wood = Market.good(seller, "专题黄花梨", "800.00", "22", "2");
        start();
        // The topic tab fills the same grid with three topic entries. The first one opens the
        // topic list with id "1".
        click(R.id.tv_antique_concert);
        waitFor(() -> Market.count(grid) == 3);
        Market.click(grid, 0);
        Intent topic = nextStarted(AdvertiaseListActivity.class);
        assertEquals("1", topic.getStringExtra("id"));

        AdvertiaseListActivity list = Robolectric.buildActivity(AdvertiaseListActivity.class, topic).setup().get();
        GridView goods = list.findViewById(R.id.gv_concert);
        // The topic screen loads its goods on its own. Its grid must show the material-"12" good
        // first and never the material-"22" one.
        waitFor(() -> Market.count(goods) > 0);
        assertEquals("专题翡翠镯", Market.text(goods, 0, R.id.tv_concert_name));
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            assertFalse(Market.text(goods, i, R.id.tv_concert_name).equals("专题黄花梨"));
        }
        Market.click(goods, 0);
        // Read from the topic screen's shadow, since that screen is the one that starts the
        // detail.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(id(jade), detail.getStringExtra("goodId"));
        assertEquals(jade.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));
    }

    @Test
    public void likesAGoodAndAnAuctionFromTheirCells() {
        JsonObject seller = Market.seller();
        JsonObject good = Market.good(seller, "点赞玉佩", "500.00", "11", "1");
        JsonObject auction = Market.auction(seller, "点赞拍品", "2", "100.00");
        start();
        // The like view is taken from a drawn cell and clicked directly, so the same view object
        // is checked later for its updated text.
        View zan = Market.cell(grid, 0).findViewById(R.id.tv_zan_count);
        zan.performClick();
        // With nobody logged in, a like opens the login screen instead of sending anything.
        nextStarted(UserloginActivity.class);

        loggedInUser();
        zan.performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both the clicked view and a newly drawn cell must show 1, so the adapter's data changed
        // and not just the view.
        assertEquals("1", ((TextView) zan).getText().toString());
        assertEquals("1", Market.text(grid, 0, R.id.tv_zan_count)); // the cell drawn again, as after a scroll
        assertEquals(1, good.get("praisecount").getAsInt());
        // A like also raises the seller's popular count to 1.
        assertEquals(1, AccountApi.user(store(), Market.uid(seller)).get("popular").getAsInt());
        zan.performClick();
        // A second like by the same user is refused with a toast, and praisecount stays at 1.
        waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, good.get("praisecount").getAsInt());

        click(R.id.tv_antique_auction);
        waitFor(() -> Market.count(grid) > 0 && "点赞拍品".equals(Market.text(grid, 0, R.id.tv_market_name)));
        // Auction cells use their own like view id. The user is already logged in, so one click
        // sends the like.
        TextView auctionZan = Market.cell(grid, 0).findViewById(R.id.tv_auction_zan_count);
        auctionZan.performClick();
        waitFor(() -> auction.get("praisecount").getAsInt() == 1);
        waitFor(() -> "1".equals(auctionZan.getText().toString()));
        assertEquals("1", Market.text(grid, 0, R.id.tv_auction_zan_count));
    }
}
