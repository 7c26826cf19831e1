/*
 * Exercises the my-treasures grid and the edit and delete paths behind it against the stub server.
 * Each test seeds goods rows with Publishing.goods, opens MytreasureActivity through mine(), works
 * the screen by taps, picker helpers and pulls, and then checks toasts, started Intents and the
 * stored rows. Tapping the manage button shows the edit and delete controls on each row. One test
 * swaps the user_mtedit handler for a failing one and restores the real handlers afterwards.
 */
package com.mirevio.antique.publish;

import static com.mirevio.antique.publish.Publishing.chooseMaterial;
import static com.mirevio.antique.publish.Publishing.chooseStyle;
import static com.mirevio.antique.publish.Publishing.goods;
import static com.mirevio.antique.publish.Publishing.next;
import static com.mirevio.antique.publish.Publishing.pickPhoto;
import static com.mirevio.antique.publish.Publishing.pullUp;
import static com.mirevio.antique.publish.Publishing.recordVideo;
import static com.mirevio.antique.publish.Publishing.start;
import static com.mirevio.antique.publish.Publishing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.EditTreasurePicActivity;
import com.mirevio.antique.EditTreasureVideoActivity;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.support.Stub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PublishApi;
import stubserver.Store;

public class TreasureTest extends Stub {

    @After
    public void leave() {
        // Destroys the screens this test started and empties the shared list that start fills.
        Publishing.leave();
    }

    /** My treasures as the box tab's button opens them, grid of the newest first. */
    private static MytreasureActivity mine() {
        MytreasureActivity mine = start(MytreasureActivity.class, new Intent(RuntimeEnvironment.getApplication(), MytreasureActivity.class));
        // Either condition ends the wait, so a user with no treasures returns as soon as the empty
        // view shows instead of timing out.
        waitUntil(() -> ((GridView) mine.findViewById(R.id.gv_mytreasure)).getChildCount() > 0
                || mine.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        return mine;
    }

    private static View item(MytreasureActivity mine, int position) {
        // position counts the grid's laid-out child views, not adapter items.
        return ((GridView) mine.findViewById(R.id.gv_mytreasure)).getChildAt(position);
    }

    @Test
    public void listsMyTreasuresPageByPage() {
        String uid = Store.text(loggedInUser(), "id");
        // 宝贝1 has a count of 0 and 宝贝2 has a video; the other nine are plain picture treasures,
        // eleven in all.
        JsonObject sold = goods(uid, "宝贝1", 0, false);
        JsonObject video = goods(uid, "宝贝2", 1, true);
        for (int i = 3; i <= 11; i++) {
            goods(uid, "宝贝" + i, 1, false);
        }
        MytreasureActivity mine = mine();
        GridView grid = mine.findViewById(R.id.gv_mytreasure);
        // Eleven rows but ten on the first page; the last inserted, 宝贝11, comes first.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("宝贝11", ((TextView) item(mine, 0).findViewById(R.id.mytreasure_name)).getText().toString());

        PullToRefreshScrollView list = mine.findViewById(R.id.main_pull_refresh_view);
        pullUp(list);
        // The pull loads the second page, whose one row is the oldest, 宝贝1, labelled as sold
        // because its count is 0.
        waitUntil(() -> grid.getChildCount() == 11);
        assertEquals("宝贝1(已卖出)", ((TextView) item(mine, 10).findViewById(R.id.mytreasure_name)).getText().toString());
        pullUp(list);
        // A second pull finds no further page.
        assertTrue(ShadowToast.showedToast("没有更多数据了"));

        // The grid now runs 宝贝11 to 宝贝3 at positions 0 to 8, 宝贝2 at 9 and 宝贝1 at 10, so position
        // 10 is the sold picture treasure.
        item(mine, 10).findViewById(R.id.mytreasure_img).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(AntiqueDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.text(sold, "id"), detail.getStringExtra("goodId"));
        assertEquals(sold.getAsJsonArray("pics").get(0).getAsString(), detail.getStringExtra("firstPic"));

        // The edit and delete controls stay hidden until the manage button is tapped.
        assertEquals(View.GONE, item(mine, 9).findViewById(R.id.manage).getVisibility());
        mine.findViewById(R.id.mytreasure_manage).performClick();
        Publishing.idle();
        assertEquals(View.VISIBLE, item(mine, 9).findViewById(R.id.manage).getVisibility());
        item(mine, 9).findViewById(R.id.mytreasure_edit_l).performClick();
        // The video treasure at position 9 opens the video editor with its id; the picture
        // treasure at 10 opens the picture editor.
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(EditTreasureVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Store.text(video, "id"), edit.getStringExtra("id"));
        item(mine, 10).findViewById(R.id.mytreasure_edit_l).performClick();
        assertEquals(EditTreasurePicActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editsAPictureTreasure() {
        JsonObject row = goods(Store.text(loggedInUser(), "id"), "青花罐", 3, false);
        String cover = row.getAsJsonArray("pics").get(0).getAsString();
        String second = row.getAsJsonArray("pics").get(1).getAsString();
        MytreasureActivity mine = mine();
        mine.findViewById(R.id.mytreasure_manage).performClick();
        Publishing.idle();
        item(mine, 0).findViewById(R.id.mytreasure_edit_l).performClick();
        EditTreasurePicActivity edit = next(mine, EditTreasurePicActivity.class);
        EditText name = edit.findViewById(R.id.ed_name);
        // The form fills from the server's reply, so the test waits for the stored name before
        // reading the other fields.
        waitUntil(() -> name.getText().toString().equals("青花罐"));
        assertEquals("120.00", ((EditText) edit.findViewById(R.id.ed_price)).getText().toString());
        assertEquals("3", ((EditText) edit.findViewById(R.id.ed_count)).getText().toString());
        // These choices are saved as material 22 and style 2, as asserted below.
        chooseMaterial(edit, "木器", "黄花梨");
        chooseStyle(edit, "民国");
        name.setText("青花大罐");
        ((EditText) edit.findViewById(R.id.ed_price)).setText("150");
        // Adds a third picture; the asserts below check that the two existing ones keep their
        // places.
        pickPhoto(edit, edit.findViewById(R.id.uploadtreasure_p2));
        // Makes the edit endpoint throw so the first save fails; the finally block re-registers
        // the real publishing handlers even if the wait times out.
        SERVER.handle("user_mtedit", r -> {
            throw new java.io.IOException("connection reset");
        });
        try {
            edit.findViewById(R.id.sure_button).performClick();
            waitUntil(() -> ShadowToast.showedToast("修改失败"));
        } finally {
            PublishApi.register(SERVER);
        }
        // The failed save changed nothing in the store.
        assertEquals("青花罐", Store.text(row, "name"));
        edit.findViewById(R.id.sure_button).performClick();

        // A successful save finishes the screen; the price typed as 150 is stored as 150.00.
        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("青花大罐", Store.text(row, "name"));
        assertEquals("150.00", Store.text(row, "price"));
        assertEquals("22", Store.text(row, "material"));
        assertEquals("2", Store.text(row, "style"));
        assertEquals(cover, row.getAsJsonArray("pics").get(0).getAsString());
        assertEquals(second, row.getAsJsonArray("pics").get(1).getAsString());
        assertEquals(3, row.getAsJsonArray("pics").size());
    }

    @Test
    public void editsAVideoTreasure() {
        JsonObject row = goods(Store.text(loggedInUser(), "id"), "铜佛像", 1, true);
        String oldVideo = Store.text(row, "video");
        MytreasureActivity mine = mine();
        mine.findViewById(R.id.mytreasure_manage).performClick();
        Publishing.idle();
        item(mine, 0).findViewById(R.id.mytreasure_edit_l).performClick();
        EditTreasureVideoActivity edit = next(mine, EditTreasureVideoActivity.class);
        EditText name = edit.findViewById(R.id.ed_name);
        waitUntil(() -> name.getText().toString().equals("铜佛像"));
        // The video editor shows the stored video's URL as its path.
        assertEquals(oldVideo, ((TextView) edit.findViewById(R.id.videopath)).getText().toString());
        // Saved as material 41, as asserted below.
        chooseMaterial(edit, "铜器", "铜佛");
        name.setText("鎏金铜佛像");
        // recordVideo writes a new file under the path the video screen chose, so the saved video
        // differs from the old one while the single cover picture stays.
        recordVideo(edit, edit.findViewById(R.id.editvideobutton));
        edit.findViewById(R.id.sure_button).performClick();

        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertEquals("鎏金铜佛像", Store.text(row, "name"));
        assertEquals("41", Store.text(row, "material"));
        assertNotEquals(oldVideo, Store.text(row, "video"));
        assertEquals(1, row.getAsJsonArray("pics").size());
    }

    @Test
    public void deletesATreasure() {
        JsonObject row = goods(Store.text(loggedInUser(), "id"), "木雕", 1, false);
        MytreasureActivity mine = mine();
        mine.findViewById(R.id.mytreasure_manage).performClick();
        Publishing.idle();
        item(mine, 0).findViewById(R.id.mytreasure_dele_l).performClick();
        // idle lets the confirm dialog show.
        Publishing.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();

        waitUntil(() -> ShadowToast.showedToast("删除成功"));
        assertNull(store().get(PublishApi.GOODS, Store.text(row, "id")));
        // With the only row gone the adapter is empty and the empty view shows.
        assertEquals(0, ((GridView) mine.findViewById(R.id.gv_mytreasure)).getAdapter().getCount());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.nothing).getVisibility());
    }

    /** Two rows deleted before the first reply is handled: each reply removes the row it was asked for. */
    @Test
    public void deletesTwoTreasuresInQuickSuccession() throws InterruptedException {
        String uid = Store.text(loggedInUser(), "id");
        for (int i = 1; i <= 3; i++) {
            goods(uid, "宝贝" + i, 1, false);
        }
        MytreasureActivity mine = mine();
        GridView grid = mine.findViewById(R.id.gv_mytreasure);
        mine.findViewById(R.id.mytreasure_manage).performClick();
        Publishing.idle();
        // Both delete controls are taken before any delete, so second still belongs to 宝贝2 when it
        // is tapped after 宝贝3's delete.
        View first = item(mine, 0).findViewById(R.id.mytreasure_dele_l);
        View second = item(mine, 1).findViewById(R.id.mytreasure_dele_l);
        first.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        // The loop sleeps on the test thread and never idles the main looper, so whatever the
        // first request posts there stays queued while the second delete is tapped.
        while (HttpHandler.running() > 0) {
            Thread.sleep(20);
        }
        second.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();

        // Positions 0 and 1 held 宝贝3 and 宝贝2, so with both deleted 宝贝1 must be the one row left.
        waitUntil(() -> HttpHandler.running() == 0 && grid.getAdapter().getCount() == 1);
        assertEquals("宝贝1", ((TextView) item(mine, 0).findViewById(R.id.mytreasure_name)).getText().toString());
    }
}
