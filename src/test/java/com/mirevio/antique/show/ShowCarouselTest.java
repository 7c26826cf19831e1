/*
 * Checks the show hall's carousel against the ads seeded on the stub server. The expected targets
 * are worked out from the seed first. Each carousel page is then tapped, and the intent it starts
 * is compared. The most-liked tab must then swap in the type 6 ads and a ShowMostlikeAdapter grid.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowVideoActivity;
import com.mirevio.antique.TitleAdvertaiseActivity;
import com.mirevio.antique.adapter.ShowMostlikeAdapter;
import com.mirevio.antique.support.Stub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Needs the market branch: ad_list.php (MarketApi) and its seed's ads of type 5, 6 and 7. */
public class ShowCarouselTest extends Stub {

    @Test
    public void carouselTapsOpenTheVideosAndTheAdPages() {
        // Type 5 ad pages go to showAds and type 6 ad pages go to peopleAds, each as a full URL.
        // Type 7 ads are only counted, and any other type lands in a throwaway list.
        List<String> showAds = new ArrayList<>();
        List<String> peopleAds = new ArrayList<>();
        int videoAds = 0;
        for (JsonElement e : store().seed("ads").getAsJsonArray()) {
            String type = e.getAsJsonObject().get("type").getAsString();
            // the seed's ad pages are the server's own: ad_list answers them with its address in front
            String url = SERVER.url() + e.getAsJsonObject().get("ad_url").getAsString();
            videoAds += type.equals("7") ? 1 : 0;
            (type.equals("5") ? showAds : type.equals("6") ? peopleAds : new ArrayList<String>()).add(url);
        }
        // Guards the seed: if any of the three kinds were missing, the checks below would test
        // nothing for it.
        assertTrue(videoAds > 0 && !showAds.isEmpty() && !peopleAds.isEmpty());
        // For example, two video ads and three type 5 ads give five pages and five indicator dots.
        int pages = videoAds + showAds.size();
        View hall = Shows.openHall();
        ViewPager pager = hall.findViewById(R.id.new_version_viewpager);
        LinearLayout points = hall.findViewById(R.id.point_group);
        waitFor(() -> points.getChildCount() == pages);
        // the video ads come first, then the pages of the type 5 ads
        for (int page = 0; page < pages; page++) {
            Intent opened = tap(pager, page);
            if (page < videoAds) {
                assertEquals(ShowVideoActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertEquals(TitleAdvertaiseActivity.class.getName(), opened.getComponent().getClassName());
                // remove returns false for a URL that was never expected or that is opened a
                // second time, so each type 5 page must open exactly once.
                assertTrue(showAds.remove(opened.getStringExtra("addUrl")));
            }
        }

        hall.findViewById(R.id.show_index_mostlike).performClick();
        // The most-liked tab rebuilds the dots, one per type 6 ad.
        assertEquals(peopleAds.size(), points.getChildCount());
        Intent opened = tap(pager, 0);
        assertEquals(TitleAdvertaiseActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(peopleAds.contains(opened.getStringExtra("addUrl")));
        // The wait passes once some page's left edge matches the scroll position, meaning one page
        // sits fully in view.
        pager.setCurrentItem(1, false); // a swipe on past the one ad: a picture still fills the pager
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return true;
                }
            }
            return false;
        });
        GridView grid = hall.findViewById(R.id.gv_show);
        waitFor(() -> grid.getAdapter() instanceof ShowMostlikeAdapter);
    }

    /** A tap on the carousel's page, the finger moving a little as fingers do. */
    private static Intent tap(ViewPager pager, int page) {
        // Jumping without animation puts the page straight under the touch point. The few-pixel
        // move checks that such a small slide still counts as a tap. The pager's context is its
        // activity, whose next started intent is returned.
        pager.setCurrentItem(page, false);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 90, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 164, 92, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 165, 92, 0));
        return shadowOf((Activity) pager.getContext()).getNextStartedActivity();
    }
}
