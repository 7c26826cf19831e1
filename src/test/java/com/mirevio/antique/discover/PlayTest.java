/*
 * Drives the play tab and AddAntiqueActivity against the stub server. It checks that items picked
 * in the add screen are saved to the user's play collection, that the collection stops at eight,
 * and that saved items show back on the tab as the user's own. Each test logs in a fresh user,
 * clicks item icons found by their position in the add screen's group layout, and reads the
 * collection straight from the store as ordered "dataid/type" strings. Because the comparison is
 * ordered, the expected lists depend on the order in which the rows were saved.
 */
package com.mirevio.antique.discover;

import static com.mirevio.antique.discover.Discover.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.AddAntiqueActivity;
import com.mirevio.antique.PlaySearchActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.PlayCollection;
import com.mirevio.antique.support.Stub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.DiscoverApi;
import stubserver.Store;

public class PlayTest extends Stub {

    /** AddAntiqueActivity's groups in order: 玉石, 木器, 瓷器, 铜器 (materials), 风格 (styles). */
    private static final int WOOD = 1;
    /**
     * Index of the last group; with three views per group its grid is child 14, the last of the 15
     * children the add screen waits for.
     */
    private static final int STYLES = 4;

    @Before
    public void setUp() {
        // Runs before every test so each one starts from Discover's reset state.
        Discover.reset();
    }

    @Test
    public void itemsPickedForThePlayTabAreKeptAndShownAsMine() {
        JsonObject me = loggedInUser();
        Activity play = Discover.openTab(R.id.ib_play);
        play.findViewById(R.id.ib_add).performClick();
        // getNextStartedActivity takes the launch the add button queued, so the add screen is
        // built from the same intent the tab sent.
        Intent intent = shadowOf(play).getNextStartedActivity();
        assertEquals(AddAntiqueActivity.class.getName(), intent.getComponent().getClassName());

        AddAntiqueActivity add = open(intent);
        assertEquals("木器", groupName(add, WOOD).getText().toString());
        item(add, WOOD, 0).performClick(); // 紫檀
        item(add, STYLES, 0).performClick(); // 明清
        add.findViewById(R.id.btn_confirm).performClick();
        // Waiting for the screen to finish makes sure the confirm has completed before the store
        // is read.
        waitFor(add::isFinishing);
        assertEquals(List.of("21/4", "1/5"), collected(me));

        // This second add screen gets no extras from the tab, yet still marks 紫檀 as picked, so
        // that state is loaded rather than passed in.
        add = open(new Intent(play, AddAntiqueActivity.class));
        // The picked item's name takes the first colour and its unpicked neighbour, 黄花梨, the
        // second.
        assertEquals(Color.parseColor("#f26202"), nameOf(add, WOOD, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#3e3a39"), nameOf(add, WOOD, 1).getCurrentTextColor());
    }

    @Test
    public void aNinthItemIsRefused() {
        JsonObject me = loggedInUser();
        // Starts with an empty playColections list, so every pick counts toward the cap.
        AddAntiqueActivity add = open(new Intent().putParcelableArrayListExtra("playColections", new ArrayList<PlayCollection>()));
        // Clicks every item in the four material groups; the expected list shows they hold seven
        // items together.
        for (int group = 0; group < 4; group++) {
            for (int i = 0; i < grid(add, group).getAdapter().getCount(); i++) {
                item(add, group, i).performClick();
            }
        }
        // The first style is the eighth pick and is kept; the second would be the ninth and raises
        // the full-container toast instead.
        item(add, STYLES, 0).performClick();
        item(add, STYLES, 1).performClick();
        assertEquals("容器已经满了，不能再选了", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals(List.of("11/4", "12/4", "21/4", "22/4", "31/4", "32/4", "41/4", "1/5"), collected(me));
    }

    @Test
    public void comingBackShowsEachGroupOnce() {
        loggedInUser();
        ActivityController<AddAntiqueActivity> screen = Robolectric.buildActivity(AddAntiqueActivity.class, new Intent()).setup();
        LinearLayout content = screen.get().findViewById(R.id.ll_content);
        // 15 children means all five groups are present, three views each.
        waitFor(() -> content.getChildCount() == 15);
        // Pausing and resuming runs the resume path again; waiting until no HttpHandler is running
        // lets any reload finish, so groups appended twice would show in the count.
        screen.pause().resume();
        waitFor(() -> HttpHandler.running() == 0);
        Discover.shown();
        assertEquals(15, content.getChildCount());
    }

    /** Needs user_clist.php (ctype 2) of the publishing area. */
    @Test
    public void playTabShowsMyItemsAndOpensTheirGoods() {
        JsonObject me = loggedInUser();
        // Seeds the collection directly in the store: 紫檀 first, then 明清.
        collect(me, 21, 4);
        collect(me, 1, 5);
        Activity play = Discover.openTab(R.id.ib_play);
        // The heading changes to this text once the user's items have loaded, so the slots are
        // checked only after that.
        waitFor(() -> "我的器物".equals(text(play, R.id.tv_disk_text)));
        assertEquals("紫檀", text(play, R.id.tv_one));
        assertEquals("明清", text(play, R.id.tv_two));
        // Only two items exist, so the third slot's icon is hidden.
        assertEquals(View.INVISIBLE, play.findViewById(R.id.iv_three).getVisibility());

        play.findViewById(R.id.iv_two).performClick();
        Intent search = shadowOf(play).getNextStartedActivity();
        assertEquals(PlaySearchActivity.class.getName(), search.getComponent().getClassName());
        // Clicking the second slot hands its item to PlaySearchActivity in the idAndType extra.
        assertEquals("1-2-1-明清", search.getStringExtra("idAndType"));

        play.findViewById(R.id.ib_add).performClick();
        AddAntiqueActivity add = open(shadowOf(play).getNextStartedActivity());
        item(add, WOOD, 1).performClick(); // 黄花梨
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(add::isFinishing);
        // The new pick is appended after the two seeded rows, which are kept.
        assertEquals(List.of("21/4", "1/5", "22/4"), collected(me));
    }

    private static AddAntiqueActivity open(Intent intent) {
        AddAntiqueActivity add = Robolectric.buildActivity(AddAntiqueActivity.class, intent).setup().get();
        // Waits for all five groups so the index arithmetic in groupName and grid lands on real
        // views.
        waitFor(() -> ((LinearLayout) add.findViewById(R.id.ll_content)).getChildCount() == 15);
        Discover.shown();
        return add;
    }

    /** Each group shows its name, a divider and its grid. */
    private static TextView groupName(AddAntiqueActivity add, int group) {
        // Group g's name sits at child 3g; for WOOD that is child 3.
        return (TextView) ((LinearLayout) add.findViewById(R.id.ll_content)).getChildAt(group * 3);
    }

    private static GridView grid(AddAntiqueActivity add, int group) {
        // The grid follows its divider at 3g + 2: child 5 for WOOD, child 14 for STYLES.
        return (GridView) ((LinearLayout) add.findViewById(R.id.ll_content)).getChildAt(group * 3 + 2);
    }

    private static View item(AddAntiqueActivity add, int group, int position) {
        // The click goes to the icon inside the grid cell, not to the cell itself; position counts
        // the grid's child views as laid out.
        return grid(add, group).getChildAt(position).findViewById(R.id.iv_play_icon);
    }

    private static TextView nameOf(AddAntiqueActivity add, int group, int position) {
        return grid(add, group).getChildAt(position).findViewById(R.id.tv_matera_name);
    }

    private static void collect(JsonObject user, int dataid, int type) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", Store.text(user, "id"));
        row.addProperty("dataid", dataid);
        row.addProperty("type", type);
        store().insert(DiscoverApi.PLAY_COLLECTS, row);
    }

    /** The user's play collection on the server, as "dataid/type". */
    private static List<String> collected(JsonObject user) {
        List<String> items = new ArrayList<>();
        // Keeps only this user's rows, in the order the store returns them.
        for (JsonObject row : store().find(DiscoverApi.PLAY_COLLECTS, c -> Store.text(c, "uid").equals(Store.text(user, "id")))) {
            items.add(Store.text(row, "dataid") + "/" + Store.text(row, "type"));
        }
        return items;
    }
}
