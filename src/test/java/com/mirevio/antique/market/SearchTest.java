/*
 * Tests for SearchActivity as the market tab opens it, and for PlaySearchActivity's category
 * lists. openSearch reuses one PlayActivity for a test's calls. The tab clicked before the search
 * button decides whether goods or auctions are searched, and the history written by one search
 * screen shows on the next one opened. Each test seeds goods or auctions with Market, types a
 * keyword, and checks the result grid, the history list, and the detail intent a tapped cell
 * starts.
 */
package com.mirevio.antique.market;

import static com.mirevio.antique.market.Market.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.PlaySearchActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SearchActivity;
import com.mirevio.antique.SevenAuctionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.mirevio.antique.support.Stub;

/** Searching by keyword from the market tab, and the goods of a category from the play tab. */
public class SearchTest extends Stub {

    /**
     * Built lazily on the first openSearch call and then kept, so later calls in the same test
     * work on the same market tab.
     */
    private PlayActivity play;

    /** The search screen as the market tab opens it, after the tab (by its id) was chosen. */
    private SearchActivity openSearch(int tab) {
        if (play == null) {
            play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        }
        // The tab is clicked before the search button, so the intent carries that tab's mode to
        // the search screen.
        play.findViewById(tab).performClick();
        play.findViewById(R.id.tv_search).performClick();
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The search screen is built from the captured intent, so it sees exactly the extras the
        // tab put in.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static GridView search(SearchActivity screen, String key) {
        ((EditText) screen.findViewById(R.id.ed_search_key)).setText(key);
        // Returns the grid right away without waiting; callers wait on its count themselves.
        screen.findViewById(R.id.ll_search).performClick();
        return screen.findViewById(R.id.gv_concert);
    }

    @Test
    public void searchesTheMarketAndTheAuctionsAndKeepsTheHistory() {
        JsonObject seller = Market.seller();
        JsonObject bowl = Market.good(seller, "搜寻乾隆碗", "600.00", "31", "1");
        JsonObject vase = Market.auction(seller, "搜寻乾隆瓶", "2", "100.00");
        SearchActivity screen = openSearch(R.id.tv_antique_market);
        // Both rows contain the keyword. Searching from the market tab lists only the good, so the
        // count is 1.
        GridView found = search(screen, "搜寻乾隆");
        waitFor(() -> Market.count(found) == 1);
        assertEquals("搜寻乾隆碗", Market.text(found, 0, R.id.tv_concert_name));
        Market.click(found, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AntiqueDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(bowl), detail.getStringExtra("goodId"));
        assertEquals(bowl.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));

        screen = openSearch(R.id.tv_antique_auction);
        // This new screen opened from the auction tab lists the keyword saved by the market
        // search, once.
        ListView history = screen.findViewById(R.id.auto_listview);
        assertEquals(1, Market.count(history));
        assertEquals("搜寻乾隆", Market.text(history, 0, R.id.auto_content));
        EditText key = screen.findViewById(R.id.ed_search_key);
        // The history is filtered as the key is typed. An unrelated key hides the entry, and a
        // part of the saved keyword shows it again.
        key.setText("青铜");
        waitFor(() -> Market.count(history) == 0);
        key.setText("乾隆");
        waitFor(() -> Market.count(history) == 1);
        // Tapping the history entry runs the search in auction mode, which finds the seven-day
        // auction and opens its screen.
        Market.click(history, 0);
        GridView auctions = screen.findViewById(R.id.gv_concert);
        waitFor(() -> Market.count(auctions) == 1);
        assertEquals("搜寻乾隆瓶", Market.text(auctions, 0, R.id.tv_market_name));
        Market.click(auctions, 0);
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SevenAuctionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(vase), detail.getStringExtra("gid"));
        assertEquals(vase.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));
    }

    @Test
    public void anEmptyKeywordIsNeitherSearchedNorKept() {
        Market.good(Market.seller(), "空搜瓷盘", "100.00", "31", "1");
        Market.auction(Market.seller(), "空搜铜佛", "2", "100.00");
        // A keyword of one space is tried on both tabs.
        for (int tab : new int[] {R.id.tv_antique_market, R.id.tv_antique_auction}) {
            GridView found = search(openSearch(tab), " ");
            // Waiting until no HttpHandler is running, and then idling the main looper, lets any
            // reply be handled before the grid is checked.
            waitFor(() -> HttpHandler.running() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            // At most 0 accepts both no adapter (-1) and an empty one (0).
            assertTrue(Market.count(found) <= 0);
        }
        // The history has an adapter but no rows, so a blank keyword was not saved.
        assertEquals(0, Market.count(openSearch(R.id.tv_antique_market).findViewById(R.id.auto_listview)));
    }

    @Test
    public void pullingDownAfterAnEmptyKeywordKeepsTheScreen() {
        SearchActivity screen = openSearch(R.id.tv_antique_market);
        GridView found = search(screen, " ");
        Market.pullDown(screen.findViewById(R.id.refreshable_view));
        shadowOf(Looper.getMainLooper()).idle();
        // After a blank search a pull down still leaves the grid without an adapter, which gives
        // -1.
        assertEquals(-1, Market.count(found));
    }

    @Test
    public void aNewKeywordStartsFromItsFirstPage() {
        JsonObject seller = Market.seller();
        // Eleven matching goods need two pages; the twelfth good matches only the second keyword.
        for (int i = 1; i <= 11; i++) {
            Market.good(seller, "翻页甲" + i, "100.00", "31", "1");
        }
        Market.good(seller, "翻页乙", "100.00", "31", "1");
        SearchActivity screen = openSearch(R.id.tv_antique_market);
        GridView found = search(screen, "翻页甲");
        waitFor(() -> Market.count(found) == 10);
        Market.pullUp(screen.findViewById(R.id.refreshable_view));
        waitFor(() -> Market.count(found) == 11);

        // A new keyword must reload from page 1. The grid then holds only the one match, not
        // eleven plus one.
        search(screen, "翻页乙");
        waitFor(() -> Market.count(found) == 1);
        assertEquals("翻页乙", Market.text(found, 0, R.id.tv_concert_name));
    }

    @Test
    public void listsTheGoodsOfAPlayCategory() {
        JsonObject seller = Market.seller();
        JsonObject jade = Market.good(seller, "分类和田玉坠", "900.00", "11", "4");
        JsonObject brush = Market.good(seller, "分类民国笔筒", "900.00", "22", "2");
        // The part of idAndType after the last dash becomes the title: "11-1-0-和田玉" shows as
        // "和田玉".
        for (String[] category : new String[][] {{"11-1-0-和田玉", "和田玉"}, {"2-2-1-民国", "民国"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySearchActivity.class)
                    .putExtra("idAndType", category[0]);
            PlaySearchActivity screen = Robolectric.buildActivity(PlaySearchActivity.class, intent).setup().get();
            assertEquals(category[1], ((TextView) screen.findViewById(R.id.tv_material_name)).getText().toString());
            GridView goods = screen.findViewById(R.id.gv_concert);
            waitFor(() -> Market.count(goods) > 0);
            JsonObject expected = category[1].equals("民国") ? brush : jade;
            assertEquals(expected.get("name").getAsString(), Market.text(goods, 0, R.id.tv_market_name));
            for (int i = 0; i < goods.getAdapter().getCount(); i++) {
                // The other category's good must not appear in any cell.
                assertTrue(!Market.text(goods, i, R.id.tv_market_name).equals((expected == jade ? brush : jade).get("name").getAsString()));
            }
            Market.click(goods, 0);
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(id(expected), detail.getStringExtra("goodId"));
            assertEquals(expected.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));
        }
    }
}
