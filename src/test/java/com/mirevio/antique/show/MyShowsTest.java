/*
 * Checks the my-shows list and the show edit screen against the stub server. Shows.add seeds shows
 * straight into the server's data, and the tests then open the real activities with Robolectric
 * and tap their views. They compare what the screens show with what the seeded JsonObjects hold
 * afterwards, using waitFor to poll while screens load.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.EditShowActivity;
import com.mirevio.antique.GetVideoActivity;
import com.mirevio.antique.MyshowActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.UpdateBoxStep1Activity;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.support.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShowApi;

public class MyShowsTest extends Stub {

    @Test
    public void myShowsPageOpenAndDeleteAndOfferTheBoxUpgrade() {
        JsonObject user = loggedInUser();
        JsonObject oldest = null;
        // Eleven shows are seeded so the list needs a second page. oldest keeps the first show
        // added.
        for (int i = 1; i <= 11; i++) {
            JsonObject show = Shows.add(user, "我的秀宝" + i);
            oldest = oldest == null ? show : oldest;
        }
        MyshowActivity mine = Robolectric.buildActivity(MyshowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyshowActivity.class)).setup().get();
        // The box-upgrade dialog appears as soon as the list opens. Its update button must start
        // the upgrade screen, and its cancel button must close the dialog.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        upgrade.findViewById(R.id.update).performClick();
        Shows.started(mine, UpdateBoxStep1Activity.class);
        upgrade.findViewById(R.id.cancel).performClick();
        assertFalse(upgrade.isShowing());

        ListView list = mine.findViewById(R.id.lv_myshow);
        // The first page shows ten rows, newest first, so show 11 sits at the top. Pulling up
        // loads the eleventh row, the oldest show, at index 10.
        waitFor(() -> list.getChildCount() == 10);
        assertEquals("我的秀宝11", text(list.getChildAt(0), R.id.show_index_name));
        assertEquals("分类：青花瓷", text(list.getChildAt(0), R.id.show_index_class));
        // The class and video-length texts come from the values Shows.add seeds. The trailing
        // space is part of the expected text.
        assertEquals("视频时间 8秒 ", text(list.getChildAt(0), R.id.show_index_time));
        Shows.pullUp(mine.findViewById(R.id.main_pull_refresh_view));
        waitFor(() -> list.getChildCount() == 11);
        list.getChildAt(10).findViewById(R.id.myshow_img).performClick();
        assertEquals(oldest.get("id").getAsString(), Shows.started(mine, ShowdetailActivity.class).getStringExtra("id"));

        // Manage mode reveals each row's edit and delete controls. The oldest show's id must
        // travel with both the edit intent and the delete.
        mine.findViewById(R.id.myshow_manage).performClick();
        waitFor(() -> list.getChildAt(10).findViewById(R.id.isshow).getVisibility() == View.VISIBLE);
        list.getChildAt(10).findViewById(R.id.myshow_edit_t).performClick();
        assertEquals(oldest.get("id").getAsString(), Shows.started(mine, EditShowActivity.class).getStringExtra("id"));
        list.getChildAt(10).findViewById(R.id.myshow_dele_t).performClick();
        assertEquals("是否确认删除该秀宝？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dele_c)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> list.getChildCount() == 10);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // After the confirmed delete, the server no longer holds the show under its id.
        assertNull(store().get(ShowApi.SHOWS, oldest.get("id").getAsInt()));
    }

    @Test
    public void editShowsTheSavedShowAndSavesOnlyTheOwnersChanges() {
        JsonObject user = loggedInUser();
        JsonObject show = Shows.add(user, "旧主题");
        // The saved material is changed before opening, so the edit screen must load it from the
        // server and not fall back on a default.
        show.addProperty("material", "32");
        String cover = show.get("pic").getAsString();
        EditShowActivity edit = open(show);
        assertEquals("旧主题的故事", ((EditText) edit.findViewById(R.id.desc)).getText().toString());
        assertEquals(show.get("video").getAsString(), ((TextView) edit.findViewById(R.id.videopath)).getText().toString());
        // Both spinners fill after a server round trip. mid returns null until an item is
        // selected, so this wait can start polling before the spinners have items.
        waitFor(() -> "3".equals(mid(edit, R.id.spinner_01)) && "32".equals(mid(edit, R.id.spinner_02)));
        ((EditText) edit.findViewById(R.id.name)).setText("新主题");
        UploadShowTest.choose(edit, R.id.spinner_style_one, "3");
        edit.findViewById(R.id.editvideobutton).performClick();
        // Item 1 of the video dialog starts GetVideoActivity. Its result, code 300 with the new
        // path, is handed back by hand.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent getVideo = Shows.started(edit, GetVideoActivity.class);
        // A 9000 ms video must be stored with a length of "9", in whole seconds.
        Uri video = ShowVideoTest.video("edited.mp4", 9000);
        shadowOf(edit).receiveResult(getVideo, 300, new Intent().putExtra("videopath", video.getPath()));
        edit.findViewById(R.id.upload_show_sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新主题", show.get("topic").getAsString());
        // Material and cover were not touched, so they must stay as saved while topic, style and
        // video change.
        assertEquals("32", show.get("material").getAsString());
        assertEquals("3", show.get("style").getAsString());
        assertEquals("9", show.get("vdolength").getAsString());
        assertEquals(cover, show.get("pic").getAsString());
        assertTrue(show.get("video").getAsString().endsWith("edited.mp4"));

        // A second login switches to another user. That user's save of the same show is refused
        // and leaves the topic as the owner set it.
        loggedInUser();
        EditShowActivity other = open(show);
        ((EditText) other.findViewById(R.id.name)).setText("别人的主题");
        other.findViewById(R.id.upload_show_sure).performClick();
        waitFor(() -> "只能修改自己的秀宝".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新主题", show.get("topic").getAsString());
    }

    /** The edit screen as my shows opens it, once the show is filled in. */
    private static EditShowActivity open(JsonObject show) {
        // Passes the show id as the only extra and waits until the topic appears in the name
        // field, so callers only ever see loaded data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditShowActivity.class)
                .putExtra("id", show.get("id").getAsString());
        EditShowActivity edit = Robolectric.buildActivity(EditShowActivity.class, intent).setup().get();
        waitFor(() -> ((EditText) edit.findViewById(R.id.name)).getText().toString().equals(show.get("topic").getAsString()));
        return edit;
    }

    private static String mid(Activity screen, int spinnerId) {
        Object item = ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
        // Returns null while the spinner has no selection yet; otherwise returns the selected
        // Material item's mid.
        return item == null ? null : ((Material) item).getMid();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
