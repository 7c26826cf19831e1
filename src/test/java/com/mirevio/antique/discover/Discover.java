package com.mirevio.antique.discover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.service.LocationService;
import com.mirevio.antique.support.Stub;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.DiscoverApi;
import stubserver.PublishApi;
import stubserver.ShowApi;
import stubserver.Store;

/** What the discover, box and play tests share: the device's place, the tabs, lists and rows in the store. */
final class Discover {

    private static final AtomicInteger users = new AtomicInteger();

    private Discover() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Forgets the place and popups an earlier test left in the app's statics.
     */
    static void reset() {
        GlobalParams.LOCATION = null;
        GlobalParams.LOCATION_MODE = null;
        GlobalParams.CATEGORYONEPOP = null;
        GlobalParams.CATEGORYTWOPOP = null;
    }

    /** Puts the device at the place, as its GPS reports it. */
    static void deviceAt(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = app().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the LocationService starts asked for so far, as the system would; returns how many. */
    static int runLocationService() {
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
                started++;
            }
        }
        return started;
    }

    /** The device at the place, and LocationService run (as the discover tab starts it) so the app knows it. */
    static void locate(double lat, double lng) {
        deviceAt(lat, lng);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    /** Starts the app's main screen and opens the tab under the bottom button. */
    static PlayActivity openTab(int button) {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        activity.findViewById(button).performClick();
        shown();
        return activity;
    }

    /** Lets the main looper run its due work and a frame or two, so new views are laid out. */
    static void shown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pulls the view up at its end (true) or down at its start (false). */
    static void pull(PullToRefreshScrollView view, boolean up) {
        view.getRefreshableView().scrollTo(0, up ? Integer.MAX_VALUE >> 2 : 0);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, up ? 100 : 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, up ? 100 : 500, 0));
    }

    /** The list's row at the position, as its adapter shows it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the list's row at the position. */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A newly registered user (not logged in) with the account name. */
    static JsonObject user(String name) {
        JsonObject user = Stub.register(String.valueOf(13966000000L + users.incrementAndGet()), Stub.PASSWORD);
        user.addProperty("account", name);
        return user;
    }

    /** The user added to discover at the place: type "1" 玩友, "2" 文玩店, "3" 微商. */
    static JsonObject found(JsonObject user, String type, String material, String name, double lat, double lng) {
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", Store.text(user, "id"));
        entry.addProperty("type", type);
        entry.addProperty("material", material);
        entry.addProperty("name", name);
        entry.addProperty("mobile", Store.text(user, "mobile"));
        entry.addProperty("lat", lat);
        entry.addProperty("lng", lng);
        return Stub.store().insert(DiscoverApi.FOUND, entry);
    }

    /** A market good of the user, as the publishing screens store it. */
    static JsonObject good(JsonObject user, String name) {
        JsonObject good = item(user, name);
        good.addProperty("price", "12.00");
        return Stub.store().insert(PublishApi.GOODS, good);
    }

    /** An auction of the user, salemode "1" now or "2" seven days. */
    static JsonObject auction(JsonObject user, String name, String salemode) {
        JsonObject auction = item(user, name);
        auction.addProperty("salemode", salemode);
        auction.addProperty("pricestart", "100.00");
        auction.addProperty("priceinterval", "10.00");
        auction.addProperty("price", "100.00");
        auction.addProperty("status", "1");
        auction.addProperty("deadline", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        return Stub.store().insert(PublishApi.AUCTIONS, auction);
    }

    /** A show (video) of the user. */
    static JsonObject show(JsonObject user, String topic) {
        JsonObject show = new JsonObject();
        show.addProperty("uid", Store.text(user, "id"));
        show.addProperty("topic", topic);
        show.addProperty("material", "11");
        show.addProperty("style", "1");
        show.addProperty("pic", Stub.SERVER.url() + "/files/none.png");
        show.addProperty("video", Stub.SERVER.url() + "/files/none.mp4");
        show.addProperty("clickcount", 7);
        show.addProperty("praisecount", 0);
        show.addProperty("flowercount", 0);
        show.addProperty("time", System.currentTimeMillis() / 1000);
        return Stub.store().insert(ShowApi.SHOWS, show);
    }

    private static JsonObject item(JsonObject user, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("uid", Store.text(user, "id"));
        item.addProperty("name", name);
        item.addProperty("count", 1);
        item.addProperty("deliverfee", "10.00");
        item.addProperty("material", "11");
        item.addProperty("style", "1");
        item.addProperty("descript", name);
        JsonArray pics = new JsonArray();
        pics.add(Stub.SERVER.url() + "/files/none.png");
        item.add("pics", pics);
        item.add("video", null);
        item.addProperty("praisecount", 3);
        item.addProperty("time", System.currentTimeMillis() / 1000);
        return item;
    }
}
