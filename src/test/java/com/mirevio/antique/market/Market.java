package com.mirevio.antique.market;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.R;
import com.mirevio.antique.support.Stub;

import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountApi;
import stubserver.PublishApi;
import stubserver.WalletApi;

/** The market tests' data, made as the publish and wallet areas make it, and the gestures they use. */
final class Market {

    private static int sellers;
    private static int pictures;

    private Market() {
    }

    /** A user who only sells here (never logs in). */
    static JsonObject seller() {
        return AccountApi.addUser(Stub.store(), String.valueOf(15800000000L + ++sellers), "");
    }

    static String uid(JsonObject user) {
        return AccountApi.uid(user);
    }

    static String id(JsonObject row) {
        return row.get("id").getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A good for sale as user_mtadd stores it: one piece, 10.00 delivery, the pictures given (one when none). */
    static JsonObject good(JsonObject seller, String name, String price, String material, String style, String... pics) {
        JsonObject good = item(seller, name, material, style, pics);
        good.addProperty("price", price);
        return Stub.store().insert(PublishApi.GOODS, good);
    }

    /** A running auction as user_anadd stores it once started: salemode "1" instant (one day) or "2" seven days, steps of 50.00. */
    static JsonObject auction(JsonObject seller, String name, String salemode, String pricestart) {
        JsonObject auction = item(seller, name, "31", "1");
        auction.addProperty("salemode", salemode);
        auction.addProperty("pricestart", pricestart);
        auction.addProperty("priceinterval", "50.00");
        auction.addProperty("price", pricestart);
        auction.addProperty("deadline", now() + ("2".equals(salemode) ? 7 : 1) * 24 * 3600);
        auction.addProperty("status", "1");
        return Stub.store().insert(PublishApi.AUCTIONS, auction);
    }

    private static JsonObject item(JsonObject seller, String name, String material, String style, String... pics) {
        JsonObject item = new JsonObject();
        item.addProperty("uid", uid(seller));
        item.addProperty("name", name);
        item.addProperty("count", 1);
        item.addProperty("deliverfee", "10.00");
        item.addProperty("material", material);
        item.addProperty("style", style);
        item.addProperty("descript", name + "，品相完好");
        JsonArray urls = new JsonArray();
        for (String pic : pics.length > 0 ? pics : new String[] {picture()}) {
            urls.add(pic);
        }
        item.add("pics", urls);
        item.add("video", JsonNull.INSTANCE);
        item.addProperty("praisecount", 0);
        item.addProperty("time", now());
        return item;
    }

    /** The address of an uploaded picture. */
    static String picture() {
        return Stub.SERVER.url() + "/files/p" + ++pictures + ".jpg";
    }

    /** A user who has read the auction terms and has the money on the balance. */
    static JsonObject bidder(JsonObject user, String money) {
        user.addProperty("readclause", "1");
        WalletApi.move(Stub.store(), uid(user), money, "1", "余额充值", null, null);
        return user;
    }

    /** Pulls the list down at its top: page 1 again. */
    static void pullDown(PullToRefreshScrollView view) {
        view.getRefreshableView().scrollTo(0, 0);
        drag(view, 300);
    }

    /** Pulls the list up at its bottom: the next page. */
    static void pullUp(PullToRefreshScrollView view) {
        ScrollView scroll = view.getRefreshableView();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        drag(view, -300);
    }

    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** A tap (with the finger's jitter) on the view. */
    static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, 21, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 21, 0));
    }

    /** The cell at the position, as the list shows it. */
    static View cell(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of the view with that id in the cell at the position. */
    static String text(AdapterView<?> list, int position, int id) {
        return ((TextView) cell(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the cell at the position. */
    static void click(AdapterView<?> list, int position) {
        list.performItemClick(cell(list, position), position, position);
    }

    static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The message of the dialog shown last (the screens' dialog_buyflower dialogs). */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_contentOne)).getText().toString();
    }
}
