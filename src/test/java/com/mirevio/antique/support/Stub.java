package com.mirevio.antique.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.manager.BottomManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.ProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountApi;
import stubserver.ApiServer;
import stubserver.Request;
import stubserver.Store;

/**
 * Base of every app test: one stub server (stubserver.ApiServer) for the test JVM, on a free port,
 * with antique.server pointing at it before any app class reads UrlPath. Logging in as the app
 * does, and waiting for the HTTP callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Stub {

    public static final String PASSWORD = "abc123";
    public static final ApiServer SERVER = startServer();
    private static int users;
    private static volatile Throwable crash;

    private static ApiServer startServer() {
        // The server's thread is a daemon when started from one, so the test JVM can end. Not a
        // lambda: that would be a method of this class, still being initialised.
        final ApiServer[] server = new ApiServer[1];
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server[0] = ApiServer.start(0);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("antique.server", server[0].url());
        return server[0];
    }

    /**
     * The host binds no service by itself: the screens that bind the network watcher get the real
     * one. The search history opens in this test's files. The bottom bar's one manager, whose
     * receiver sits on the application, starts anew with this test's application. An exception
     * that ends any thread fails the test, as on a device it ends the app.
     */
    @Before
    public void startAsTheDeviceDoes() {
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReceiveMsgService.class),
                Robolectric.setupService(ReceiveMsgService.class).onBind(null));
        GlobalParams.HISTORY_DATABASE = null;
        ReflectionHelpers.setStaticField(BottomManager.class, "manager", null);
    }

    /**
     * Replies still on their way arrive in this test, not in the next; pictures still loading are
     * dropped (the next test's application starts the image loader anew); the loading dialog, the
     * chat listener and the new-message flag don't outlive it.
     */
    @After
    public void finishRequests() {
        waitFor(() -> HttpHandler.running() == 0);
        ImageLoader.getInstance().destroy();
        ProgressDialog.getInstance().stopProgressDialog();
        RongIM.setOnReceiveMessageListener(null);
        GlobalParams.ISHAVEMESSAGE = false;
        if (crash != null) {
            throw new AssertionError("a thread ended in an exception", crash);
        }
    }

    public static Store store() {
        return SERVER.store();
    }

    /** Registers the mobile as the register screens do (SMS code, then user_regnew); returns the user's row. */
    public static JsonObject register(String mobile, String pwd) {
        JsonObject sms = ok(post("mobilecheck", "mobile", mobile, "source", "2",
                "vcode", Request.md5("2" + Request.md5(mobile))));
        String code = sms.getAsJsonObject("rs").get("checkcode").getAsString();
        String pass = encrypt(pwd);
        JsonObject reply = ok(post("user_regnew", "mobile", mobile, "pass", pass, "pass2", pass, "code", code,
                "recode", "", "source", "2",
                "vcode", Request.md5(Request.md5(mobile) + Request.md5(pass) + Request.md5(pass) + code + Request.md5("2"))));
        return AccountApi.user(store(), reply.getAsJsonObject("rs").get("uid").getAsString());
    }

    /** Logs in as UserloginActivity does: user_login, then the uid, account and token cookies. */
    public static void login(String account, String pwd) {
        String pass = encrypt(pwd);
        JsonObject rs = ok(post("user_login", "account", account, "pass", pass, "channelId", "", "source", "2",
                "vcode", Request.md5(Request.md5(account) + Request.md5(pass) + Request.md5("") + Request.md5("2"))))
                .getAsJsonObject("rs");
        CookieTask.addCookie("uid", rs.get("uid").getAsString(), RuntimeEnvironment.getApplication());
        CookieTask.addCookie("account", account, RuntimeEnvironment.getApplication());
        CookieTask.addCookie("token", rs.get("token").getAsString(), RuntimeEnvironment.getApplication());
    }

    /** A newly registered user with PASSWORD, logged in; returns the user's row. */
    public static JsonObject loggedInUser() {
        String mobile = String.valueOf(13800000000L + ++users);
        JsonObject user = register(mobile, PASSWORD);
        login(mobile, PASSWORD);
        return user;
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("still not so after 10 s");
    }

    /** The password as the app sends it: EncryptionUtils.encryptionPwd(pwd + a number 0..998). */
    private static String encrypt(String pwd) {
        String withNumber = pwd + new Random().nextInt(999);
        return Base64.getEncoder().encodeToString(withNumber.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonObject reply) {
        if (!"ok".equals(reply.get("status").getAsString())) {
            throw new AssertionError(reply.toString());
        }
        return reply;
    }

    /** POSTs the fields (name, value, ...) url-encoded to the API call; returns the JSON reply. */
    public static JsonObject post(String name, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.url() + "/api/" + name + ".php").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
