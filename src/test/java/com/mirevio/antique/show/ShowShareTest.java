/*
 * Checks what each share button hands OnekeyShare, read back from OnekeyShare.lastShare. It covers
 * a hall row, the show detail screen, the player opened from the detail, and the player opened
 * from the recommended videos screen. lastShare is cleared before each later share, so a value
 * left from the earlier one cannot pass.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.PlayVideoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowVideoActivity;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.support.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ShowShareTest extends Stub {

    @Test
    public void showsAndVideosAreSharedWithTheirLinkAndPicture() {
        JsonObject show = Shows.add(Shows.user(), "铜佛像");
        // The show's cover URL is both the hall share's link and the end of its text, after the
        // topic and a space.
        String cover = show.get("pic").getAsString();
        View hall = Shows.openHall();
        GridView grid = hall.findViewById(R.id.gv_show);
        waitFor(() -> grid.getChildCount() > 0
                && ((TextView) grid.getChildAt(0).findViewById(R.id.show_index_name)).getText().toString().equals("铜佛像"));
        grid.getChildAt(0).findViewById(R.id.share).performClick();
        assertEquals(cover, OnekeyShare.lastShare.get("url"));
        assertEquals("铜佛像 " + cover, OnekeyShare.lastShare.get("text"));

        ShowdetailActivity detail = ShowDetailTest.open(show).get();
        OnekeyShare.lastShare = null;
        detail.findViewById(R.id.tv_share).performClick();
        assertEquals(cover, OnekeyShare.lastShare.get("url"));
        assertEquals(cover, OnekeyShare.lastShare.get("imageUrl"));
        // The detail's video opens the player with the cover as both share link and picture;
        // assertShared builds that player from the started intent.
        detail.findViewById(R.id.iv_show_video).performClick();
        assertShared(Shows.started(detail, PlayVideoActivity.class), cover, cover);

        ShowVideoActivity videos = Robolectric.buildActivity(ShowVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowVideoActivity.class)).setup().get();
        waitFor(() -> ((TextView) videos.findViewById(R.id.show_index_name_one)).getText().length() > 0);
        videos.findViewById(R.id.show_index_img_one).performClick();
        // The header's picture plays the first seeded video, so that row's shareurl and pic are
        // what its player must share.
        JsonObject first = store().seed("videos").getAsJsonArray().get(0).getAsJsonObject();
        assertShared(Shows.started(videos, PlayVideoActivity.class), first.get("shareurl").getAsString(),
                first.get("pic").getAsString());
    }

    /** Shares from the player opened with the intent: the link and the picture. */
    private static void assertShared(Intent play, String url, String picture) {
        // setup() runs the player through creation, so its share button exists before the tap.
        Activity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        OnekeyShare.lastShare = null;
        player.findViewById(R.id.tv_share).performClick();
        assertEquals(url, OnekeyShare.lastShare.get("url"));
        assertEquals(picture, OnekeyShare.lastShare.get("imageUrl"));
    }
}
