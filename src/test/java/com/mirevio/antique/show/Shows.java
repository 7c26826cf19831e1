package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.fragment.ShowFragment;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.support.Stub;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountApi;
import stubserver.Passwords;
import stubserver.Request;
import stubserver.ShowApi;
import stubserver.WalletApi;

/** The show area's test helpers: shows in the store, the show tab, list rows, pulls. */
final class Shows {

    private static int users;

    private Shows() {
    }

    /** A newly registered user, not logged in (log in with its mobile and Stub.PASSWORD). */
    static JsonObject user() {
        return Stub.register(String.valueOf(13677770000L + ++users), Stub.PASSWORD);
    }

    /** A show of the owner, uploaded as UploadShowStep3Activity does it (a real cover and video file). */
    static JsonObject add(JsonObject owner, String topic) {
        String uid = AccountApi.uid(owner);
        RequestParams params = new RequestParams();
        params.addBodyParameter("pic", file("cover.png"));
        params.addBodyParameter("video", file("show.mp4"));
        params.addBodyParameter("videolength", "8");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("topic", topic);
        params.addBodyParameter("material", "31");
        params.addBodyParameter("style", "1");
        params.addBodyParameter("udefine", topic + "的故事");
        params.addBodyParameter("source", "2");
        params.addBodyParameter("vcode", Request.md5(Request.md5(uid) + Request.md5("31") + Request.md5("1")
                + Request.md5("8") + Request.md5("2")));
        String[] reply = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlPath.USER_SHOW_ADD, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                reply[0] = info.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                reply[0] = msg;
            }
        });
        Stub.waitFor(() -> reply[0] != null);
        List<JsonObject> shows = Stub.store().find(ShowApi.SHOWS, show -> uid.equals(show.get("uid").getAsString()));
        return shows.get(shows.size() - 1);
    }

    /** A picture (a PNG) or another file of the device, by its name. */
    static File file(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try {
            if (name.endsWith(".png")) {
                ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "png", file);
            } else {
                Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** Sets the user's pay password (as the app would have sent it) and puts money in the wallet. */
    static void wallet(JsonObject user, String payPassword, String money) {
        user.addProperty("paypass", Passwords.encrypt(payPassword + "7"));
        WalletApi.move(Stub.store(), AccountApi.uid(user), money, "1", "余额充值", null, null);
    }

    /** The show tab, as its bottom icon opens it in PlayActivity. */
    static View openHall() {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
        activity.findViewById(R.id.ib_show).performClick();
        Stub.waitFor(() -> shown(activity) != null);
        return shown(activity);
    }

    /** The view of the show tab once it is the tab shown. */
    private static View shown(PlayActivity activity) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.rl_middle_content);
        return tab instanceof ShowFragment && tab.isVisible() ? tab.getView() : null;
    }

    /** Row i of the list, as the list's adapter draws it. */
    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Pulls the view up at its bottom (next page). */
    static void pullUp(PullToRefreshScrollView view) {
        view.getRefreshableView().scrollTo(0, Integer.MAX_VALUE / 2);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The activity the screen started last, checked to be of the class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
