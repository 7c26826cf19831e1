package com.mirevio.antique.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.support.Stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Request;
import stubserver.Store;

/** Driving the account screens: starting them as their callers do, typing, clicking, and what the server holds. */
final class Screens {

    private static long mobiles;

    private Screens() {
    }

    /** A mobile no test has used yet. */
    static String newMobile() {
        return String.valueOf(15500000000L + ++mobiles);
    }

    /** A user registered with Stub.PASSWORD, not logged in. */
    static JsonObject newUser() {
        return Stub.register(newMobile(), Stub.PASSWORD);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen starts another one, checks it is the expected screen and starts it with that intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Stub.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        Stub.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The dialog shown last, once one is showing. */
    static AlertDialog dialog() {
        Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The last SMS code the server sent to the mobile, null when none is pending. */
    static String smsCode(String mobile) {
        JsonObject sms = Stub.store().first("sms_codes", s -> mobile.equals(Store.text(s, "mobile")));
        return sms == null ? null : Store.text(sms, "code");
    }

    /** Logs in on the login screen; returns its toast. */
    static String logIn(String account, String pwd) {
        UserloginActivity login = start(UserloginActivity.class);
        type(login, com.mirevio.antique.R.id.ed_account, account);
        type(login, com.mirevio.antique.R.id.ed_pwd, pwd);
        ShadowToast.reset();
        click(login, com.mirevio.antique.R.id.login);
        Stub.waitFor(() -> toast() != null);
        return toast();
    }

    /** A picture file as the album hands it over. */
    static Uri picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** GETs the URL's body as text. */
    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * POSTs the fields (name, value, ...) to the API call with the vcode of their values in that order
     * (a name written "-name" is sent but left out of the vcode); the JSON reply.
     */
    static JsonObject postSigned(String call, String... fields) {
        String[] sent = new String[fields.length + 2];
        StringBuilder vcode = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            sent[i] = fields[i].replaceFirst("^-", "");
            sent[i + 1] = fields[i + 1];
            if (!fields[i].startsWith("-")) {
                vcode.append(Request.md5(fields[i + 1]));
            }
        }
        sent[fields.length] = "vcode";
        sent[fields.length + 1] = Request.md5(vcode.toString());
        return Stub.post(call, sent);
    }
}
