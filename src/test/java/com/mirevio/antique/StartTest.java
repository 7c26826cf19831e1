/*
 * Robolectric tests of the launcher activity against the stub server. The first puts a good
 * straight into the server's store and expects the market grid, the opening tab, to list it with
 * the market icon pressed. The second clicks each bottom icon in turn and checks that only its tab
 * is shown and that the icon has the expected image.
 */
package com.mirevio.antique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.support.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountApi;
import stubserver.PublishApi;

/** The program's start: the launcher activity, its market tab and the five bottom icons. */
public class StartTest extends Stub {

    private PlayActivity start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early, before the activity is built through to resumed, if the manifest's launcher
        // is not PlayActivity.
        assertEquals(PlayActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PlayActivity.class, launcher).setup().get();
    }

    private static int background(PlayActivity activity, int icon) {
        // The shadow reports which drawable resource the background was created from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(icon)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherOpensOnTheMarketTabWithTheServersGoods() {
        JsonObject good = new JsonObject();
        good.addProperty("uid", AccountApi.uid(AccountApi.addUser(store(), "13900000002", "")));
        good.addProperty("name", "紫檀笔筒");
        good.addProperty("price", "520.00");
        good.addProperty("count", 1);
        good.addProperty("material", "21");
        good.addProperty("style", "1");
        good.add("pics", new JsonArray());
        good.addProperty("praisecount", 0);
        good.addProperty("time", System.currentTimeMillis() / 1000);
        // The good is inserted into the store directly, skipping the publish API; its id is what
        // the grid must contain.
        String id = store().insert(PublishApi.GOODS, good).get("id").getAsString();

        PlayActivity activity = start();
        GridView goods = activity.findViewById(R.id.gv_market);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        boolean listed = false;
        for (int i = 0; i < goods.getAdapter().getCount(); i++) {
            // |= keeps scanning after a match, so the good may sit at any position among other
            // goods.
            listed |= id.equals(((MtGoods) goods.getAdapter().getItem(i)).getMtgid());
        }
        assertTrue(listed);
        assertEquals(R.drawable.bottom_market_press, background(activity, R.id.ib_market));
    }

    @Test
    public void eachBottomIconShowsItsTab() {
        PlayActivity activity = start();
        int[][] tabs = { // icon, a view of its tab, its pressed image (the play icon has none)
                {R.id.ib_show, R.id.show_index_showhouse, R.drawable.bottom_show_press},
                {R.id.ib_play, R.id.ib_add, R.drawable.bottom_play},
                {R.id.ib_box, R.id.box_index_my_treasure, R.drawable.bottom_box_press},
                {R.id.ib_find, R.id.tv_antique_city, R.drawable.bottom_discover_press},
                {R.id.ib_market, R.id.gv_market, R.drawable.bottom_market_press}};
        // Market comes last, so the loop ends on the tab the activity opened with.
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            // Waits until the tab's marker view exists and is shown, because a tab that has not
            // been opened can have no view yet.
            waitFor(() -> activity.findViewById(tab[1]) != null && activity.findViewById(tab[1]).isShown());
            for (int[] other : tabs) {
                // Tabs with no view yet are skipped, and every other tab must be hidden; other !=
                // tab compares the row arrays by reference.
                if (other != tab && activity.findViewById(other[1]) != null) {
                    assertFalse(activity.findViewById(other[1]).isShown());
                }
            }
            assertEquals(tab[2], background(activity, tab[0]));
        }
    }
}
