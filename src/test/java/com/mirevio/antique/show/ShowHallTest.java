/*
 * Drives the show tab's grid against the stub server. It covers paging, the newest, most-liked and
 * owner orders, opening a show or its owner, and the upload button before and after login. Rows
 * are read by child position, and each change to the store's rows is followed by a tab tap and a
 * waitFor until the grid shows it. The second test leaves a tab before its reply arrives and
 * checks that only the list of the tab now chosen is drawn.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.UploadShowStep1Activity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.support.Stub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

public class ShowHallTest extends Stub {

    @Test
    public void hallListsPagesAndOpensShowsOwnersAndUpload() {
        JsonObject owner = Shows.user();
        JsonObject first = null;
        // Eleven shows, one more than the first page holds, so the next page has a row to fetch;
        // first keeps the oldest, 秀宝1.
        for (int i = 1; i <= 11; i++) {
            JsonObject show = Shows.add(owner, "秀宝" + i);
            first = first == null ? show : first;
        }
        View hall = Shows.openHall();
        Activity activity = (Activity) hall.getContext();
        GridView grid = hall.findViewById(R.id.gv_show);
        // Newest first: row 0 is the last added, 秀宝11, with no plays yet.
        waitFor(() -> grid.getChildCount() == 10);
        assertEquals("秀宝11", text(grid, 0, R.id.show_index_name));
        assertEquals("播放：0次", text(grid, 0, R.id.show_index_click));

        Shows.pullUp(hall.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> grid.getChildCount() > 10);
        // The second page adds the one show left, the oldest, after the ten rows.
        assertEquals("秀宝1", text(grid, 10, R.id.show_index_name));
        grid.getChildAt(10).findViewById(R.id.show_index_img).performClick();
        assertEquals(first.get("id").getAsString(),
                Shows.started(activity, ShowdetailActivity.class).getStringExtra("id"));

        // The test relies on this raised count reaching the server's most-liked list, which then
        // puts this show first.
        first.addProperty("praisecount", 1000000);
        hall.findViewById(R.id.show_index_mostlike).performClick();
        // The old rows stay until the reply redraws the grid, so the wait checks the first row's
        // count, not just that rows exist.
        waitFor(() -> grid.getChildCount() > 0 && text(grid, 0, R.id.show_index_click).equals("宝贝人气：1000000"));
        assertEquals("秀宝1", text(grid, 0, R.id.show_index_name));

        owner.addProperty("popular", 1000000);
        hall.findViewById(R.id.mostlike_people).performClick();
        waitFor(() -> grid.getChildCount() > 0 && text(grid, 0, R.id.show_index_click).equals("宝主人气：1000000"));
        // In the owners' order a row's name is the owner's mobile, and its picture opens that
        // owner by uid.
        assertEquals(owner.get("mobile").getAsString(), text(grid, 0, R.id.show_index_name));
        grid.getChildAt(0).findViewById(R.id.show_index_img).performClick();
        assertEquals(AccountApi.uid(owner), Shows.started(activity, BobyZhuRenActivity.class).getStringExtra("userId"));

        // The owner was only registered, not logged in, so the upload button first asks for login;
        // after Stub.login the same tap opens step 1.
        hall.findViewById(R.id.show_index_ishow).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Shows.started(activity, UserloginActivity.class);
        login(owner.get("mobile").getAsString(), PASSWORD);
        hall.findViewById(R.id.show_index_ishow).performClick();
        Shows.started(activity, UploadShowStep1Activity.class);
    }

    @Test
    public void aListStillComingForTheTabLeftIsNotShown() {
        JsonObject owner = Shows.user();
        JsonObject liked = Shows.add(owner, "人气秀宝");
        for (int i = 1; i <= 10; i++) {
            Shows.add(owner, "新秀宝" + i);
        }
        liked.addProperty("praisecount", 2000000);
        View hall = Shows.openHall();
        GridView grid = hall.findViewById(R.id.gv_show);
        hall.findViewById(R.id.show_index_mostlike).performClick();
        hall.findViewById(R.id.show_index_showhouse).performClick();
        // Both tab replies must be back before checking, or a late most-liked reply could still
        // redraw the grid.
        waitFor(() -> HttpHandler.running() == 0);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        // Ten rows, newest first, with 人气秀宝 not on top: the most-liked list for the tab that was
        // left is not drawn.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("新秀宝10", text(grid, 0, R.id.show_index_name));
    }

    /**
     * getChildAt counts the grid's child views, so row is a child index, not an adapter position.
     */
    private static String text(GridView grid, int row, int id) {
        return ((TextView) grid.getChildAt(row).findViewById(id)).getText().toString();
    }
}
