package com.mirevio.antique.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.support.Stub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountApi;
import stubserver.Passwords;
import stubserver.Store;
import stubserver.WalletApi;

/** What the wallet tests do on the screens and in the stub server's store. */
final class Screens {

    static final String PAY_PASSWORD = "135790";

    private Screens() {
    }

    /** Starts the screen with the intent its caller built. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Starts the screen that the activity has just started, asserting which one it is. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent + " instead of " + screen.getSimpleName());
        }
        return start(screen, intent).get();
    }

    /** The class of the screen that the activity has just started. */
    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The screen that the activity has just started for a result (taken off both lists of started screens). */
    static ShadowActivity.IntentForResult startedForResult(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The row of the list as its adapter draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static int rows(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of the view in the dialog shown last. */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** A new logged-in user whose pay password is PAY_PASSWORD. */
    static JsonObject userWithPayPassword() {
        JsonObject user = Stub.loggedInUser();
        user.addProperty("paypass", Passwords.encrypt(PAY_PASSWORD + "7"));
        return user;
    }

    static String uid(JsonObject user) {
        return AccountApi.uid(user);
    }

    /** Credits the user as a sale would. */
    static void credit(JsonObject user, String amount) {
        WalletApi.move(Stub.store(), uid(user), amount, "1", "出售宝贝", null, null);
    }

    /** A card of the seed bank, as user_addbankcard stores it. */
    static JsonObject card(JsonObject user, String bank, String code) {
        JsonObject card = new JsonObject();
        card.addProperty("uid", uid(user));
        card.addProperty("bid", bank);
        card.addProperty("code", code);
        card.addProperty("name", "张三");
        card.addProperty("place", "北京分行");
        return Stub.store().insert(WalletApi.BANKCARDS, card);
    }

    static String fee(JsonObject user, String key) {
        return Store.text(AccountApi.user(Stub.store(), uid(user)), key);
    }
}
