package com.mirevio.antique.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mirevio.antique.GetPhotoActivity;
import com.mirevio.antique.GetVideoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.support.Stub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.MarketApi;
import stubserver.PublishApi;
import stubserver.Store;

/** What the publishing tests share: the pickers as a user goes through them, rows to start from, pulls, plain calls. */
final class Publishing {

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    private static int pictures;

    private Publishing() {
    }

    /** Starts the screen with the Intent, visible, and lets its first calls come back. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the screen that the activity has just started, with the Intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Whether the screen is the one started last. */
    static boolean started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName());
    }

    /** Leaves (destroys) the screens a test started, newest first. */
    static void leave() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            OPEN.get(i).destroy();
        }
        OPEN.clear();
    }

    /** Runs the main thread for a moment, frames (layout) included, as a device does between taps. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits for the calls in flight, running the main thread, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        Stub.waitFor(() -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /**
     * Chooses the first-level material, then the second: the form lists the children of the
     * first material shown before a user can change it, and reloads them on the change.
     */
    static void chooseMaterial(Activity screen, String parent, String material) {
        Spinner two = screen.findViewById(R.id.spinner_02);
        waitUntil(() -> two.getAdapter() != null && two.getAdapter().getCount() > 0);
        select(screen.findViewById(R.id.spinner_01), parent);
        waitUntil(() -> index(two, material) >= 0);
        select(two, material);
    }

    static void chooseStyle(Activity screen, String style) {
        Spinner spinner = screen.findViewById(R.id.spinner_style_one);
        waitUntil(() -> index(spinner, style) >= 0);
        select(spinner, style);
    }

    /** Selects the item as a tap in the spinner's list does: the spinner reports it once laid out. */
    private static void select(Spinner spinner, String name) {
        idle();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(index(spinner, name));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        idle();
    }

    private static int index(Spinner spinner, String name) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (name.equals(item instanceof Material ? ((Material) item).getMname() : ((StyleEntity) item).getSname())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks a picture for the screen as a user does: taps the slot, chooses "从相册选择", and
     * GetPhotoActivity gets a new picture from the gallery and hands it back.
     */
    static void pickPhoto(Activity screen, View slot) {
        slot.performClick();
        idle();
        shadowOf(chooser()).clickOnItem(1);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        GetPhotoActivity photo = Robolectric.buildActivity(GetPhotoActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadowOf(screen).receiveResult(request.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        idle();
    }

    /**
     * Records a video for the screen: taps the button, chooses "自己录制视频", the camera writes
     * the file GetVideoActivity named, and GetVideoActivity hands its path back.
     */
    static void recordVideo(Activity screen, View button) {
        button.performClick();
        idle();
        shadowOf(chooser()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GetVideoActivity video = Robolectric.buildActivity(GetVideoActivity.class, request.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(video).getNextStartedActivityForResult();
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("video " + SystemClock.uptimeMillis()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        shadowOf(video).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(request.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        idle();
    }

    /** The chooser (a list) the screen has just shown; its loading dialogs may have come after. */
    private static AlertDialog chooser() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && ((AlertDialog) shown.get(i)).getListView() != null) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no chooser shown");
    }

    /** A new picture in the gallery: a PNG of one colour. */
    private static File picture() {
        try {
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0x336699 + ++pictures);
            File file = File.createTempFile("gallery", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            ImageIO.write(image, "png", file);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Scrolls the list to its end and pulls it further up, as a finger does. */
    static void pullUp(PullToRefreshScrollView list) {
        ScrollView scroll = list.getRefreshableView();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    /** A treasure of the user as user_mtadd / user_mtadd2 store it: material 31, style 1. */
    static JsonObject goods(String uid, String name, int count, boolean video) {
        JsonObject row = item(uid, name, video);
        row.addProperty("price", "120.00");
        row.addProperty("count", count);
        return Stub.store().insert(PublishApi.GOODS, row);
    }

    /** A running auction of the user as user_anadd / user_anadd2 store it once started: material 31, style 1. */
    static JsonObject auction(String uid, String name, String salemode, boolean video) {
        JsonObject row = item(uid, name, video);
        row.addProperty("count", 1);
        row.addProperty("pricestart", "100.00");
        row.addProperty("priceinterval", "10.00");
        row.addProperty("price", "100.00");
        row.addProperty("salemode", salemode);
        row.addProperty("deadline", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        row.addProperty("status", "1");
        return Stub.store().insert(PublishApi.AUCTIONS, row);
    }

    private static JsonObject item(String uid, String name, boolean video) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("name", name);
        row.addProperty("deliverfee", "10.00");
        row.addProperty("material", "31");
        row.addProperty("style", "1");
        row.addProperty("descript", name + "的详情");
        JsonArray pics = new JsonArray();
        pics.add(Stub.SERVER.url() + "/files/" + name + "-0.png");
        if (!video) {
            pics.add(Stub.SERVER.url() + "/files/" + name + "-1.png");
        }
        row.add("pics", pics);
        row.addProperty("video", video ? Stub.SERVER.url() + "/files/" + name + ".mp4" : null);
        row.addProperty("praisecount", 3);
        row.addProperty("time", System.currentTimeMillis() / 1000);
        return row;
    }

    /** A bid of the user on the auction, as the market area stores it. */
    static void bid(String uid, JsonObject auction, String price) {
        JsonObject bid = new JsonObject();
        bid.addProperty("gid", Store.text(auction, "id"));
        bid.addProperty("uid", uid);
        bid.addProperty("price", price);
        bid.addProperty("time", System.currentTimeMillis() / 1000);
        Stub.store().insert(MarketApi.BIDS, bid);
        auction.addProperty("price", price);
    }

    /** A collection of the thing (otype 1 good, 2 auction, 3 show) by the user, as pra_collect stores it. */
    static JsonObject collect(String uid, String otype, JsonObject thing) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.addProperty("otype", otype);
        row.addProperty("gid", Store.text(thing, "id"));
        row.addProperty("time", System.currentTimeMillis() / 1000);
        return Stub.store().insert(MarketApi.COLLECTIONS, row);
    }
}
