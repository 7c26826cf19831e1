/*
 * Drives the account screens end to end on Robolectric against the stub server. The screens are
 * reached from the user centre: renaming, avatar upload, email binding, identity verification,
 * mobile and password changes, and the first pay password. Each test logs in (or registers) a
 * fresh user. It walks the screens in the order the app starts them, using the intent each screen
 * launched. It then checks both the UI and the stored user record. accountScreen and
 * verifyIdentity are shared steps. Changing the mobile and setting the pay password require
 * identity verification first, so verifyIdentity runs inside those flows.
 */
package com.mirevio.antique.account;

import static com.mirevio.antique.account.Screens.click;
import static com.mirevio.antique.account.Screens.dialog;
import static com.mirevio.antique.account.Screens.logIn;
import static com.mirevio.antique.account.Screens.open;
import static com.mirevio.antique.account.Screens.smsCode;
import static com.mirevio.antique.account.Screens.start;
import static com.mirevio.antique.account.Screens.text;
import static com.mirevio.antique.account.Screens.toast;
import static com.mirevio.antique.account.Screens.type;
import static com.mirevio.antique.account.Screens.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.GetPhotoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UpdateUsernameActivity;
import com.mirevio.antique.UserBindEmailActivity;
import com.mirevio.antique.UserIdenInfoActivity;
import com.mirevio.antique.UserIdenVeriActivity;
import com.mirevio.antique.UserUpdateMobileStep1Activity;
import com.mirevio.antique.UserUpdateMobileStep2Activity;
import com.mirevio.antique.UserUpdatePasswordActivity;
import com.mirevio.antique.UserUpdatePaypasswordActivity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserinfoActivity;
import com.mirevio.antique.UserloginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountApi;
import stubserver.Store;
import com.mirevio.antique.support.Stub;

/** The profile and the account settings the user centre and the account screen lead to. */
public class ProfileTest extends Stub {

    /**
     * The identity number typed during verification. Its masked form keeps the first four and last
     * four of its 18 characters, with ten stars between them.
     */
    static final String IDENTITY = "110101199001011234";

    /** The account screen, opened from the user centre as the title bar's menu opens it when logged in. */
    static UserinfoActivity accountScreen(JsonObject user) {
        UsercenterActivity centre = start(UsercenterActivity.class);
        // The account number label shows the user's mobile only once the user centre has loaded
        // the logged-in user. Clicking before that could open the wrong screen.
        waitFor(() -> Store.text(user, "mobile").equals(text(centre, R.id.accountnum)));
        click(centre, R.id.accountmanage);
        return open(centre, UserinfoActivity.class);
    }

    /** Verifies the identity on the identity screen with the code sent to the user's mobile. */
    static void verifyIdentity(UserIdenVeriActivity veri, String mobile) {
        waitFor(() -> mobile.equals(ReflectionHelpers.getField(veri, "myphone"))); // the user's info is in
        type(veri, R.id.mobile, mobile);
        click(veri, R.id.get_vcode);
        // The message view appears once the code has been requested. The telephone label then
        // shows the mobile the code went to.
        waitFor(() -> veri.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        assertEquals(mobile, text(veri, R.id.telephone));
        type(veri, R.id.name, "张三");
        type(veri, R.id.iden, IDENTITY);
        // Reads the code the server stored for the mobile, so the test types exactly what was
        // sent.
        type(veri, R.id.vcode, smsCode(mobile));
        click(veri, R.id.sure);
        waitToast("身份验证成功");
        // A successful verification closes the identity screen and returns control to whichever
        // screen opened it.
        assertTrue(veri.isFinishing());
    }

    @Test
    public void profile_showsInfoRenamesAndChangesTheAvatar() throws Exception {
        JsonObject user = loggedInUser();
        String mobile = Store.text(user, "mobile");
        UserinfoActivity info = accountScreen(user);
        waitFor(() -> mobile.equals(text(info, R.id.tv_username)));

        click(info, R.id.rl_update_username);
        // Renaming is started for a result, so the request intent is captured here. It is later
        // used to hand the result back by hand.
        IntentForResult rename = shadowOf(info).getNextStartedActivityForResult();
        UpdateUsernameActivity update = start(UpdateUsernameActivity.class, rename.intent);
        assertEquals(mobile, text(update, R.id.ed_username));
        // Submitting the prefilled name unchanged is refused locally, so the toast can be read at
        // once.
        click(update, R.id.tv_use);
        assertEquals("新用户名不能和旧的一致", toast());
        // The mobile is the old name, so the new name must differ from it. For an 11-digit mobile
        // such as 15500000001, substring(7) is 0001, giving 藏家0001.
        String name = "藏家" + mobile.substring(7);
        type(update, R.id.ed_username, name);
        click(update, R.id.tv_use);
        waitFor(update::isFinishing);
        // Robolectric does not deliver results between these separately started activities. The
        // rename screen's code and intent are passed to the account screen here.
        shadowOf(info).receiveResult(rename.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertEquals(name, text(info, R.id.tv_username));
        assertEquals(name, Store.text(user, "account"));

        click(info, R.id.rl_photo);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        IntentForResult getPhoto = shadowOf(info).getNextStartedActivityForResult();
        GetPhotoActivity photo = start(GetPhotoActivity.class, getPhoto.intent);
        IntentForResult album = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Plays the album's part: RESULT_OK with the URI of a freshly written PNG, answering the
        // ACTION_PICK request.
        shadowOf(photo).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Screens.picture()));
        // The photo screen answers its caller with result code 300, and that code is relayed to
        // the account screen unchanged.
        assertEquals(300, shadowOf(photo).getResultCode());
        shadowOf(info).receiveResult(getPhoto.intent, 300, shadowOf(photo).getResultIntent());
        waitFor(() -> Store.text(user, "photourl") != null);
        // The stored photo URL must serve a non-empty body, which shows the chosen picture reached
        // the server.
        assertTrue(Screens.get(Store.text(user, "photourl")).length() > 0);
    }

    @Test
    public void bindEmail_fromTheUserCentre() {
        JsonObject user = loggedInUser();
        UsercenterActivity centre = start(UsercenterActivity.class);
        waitFor(() -> Store.text(user, "mobile").equals(text(centre, R.id.accountnum)));
        click(centre, R.id.feedback);
        UserBindEmailActivity bind = open(centre, UserBindEmailActivity.class);
        assertEquals(View.GONE, bind.findViewById(R.id.message).getVisibility());
        click(bind, R.id.sure);
        // An empty field is refused before any request, so the toast is already there.
        assertEquals("请输入邮箱", toast());
        type(bind, R.id.email, "collector.example.com");
        click(bind, R.id.sure);
        waitToast("邮箱格式不正确");
        type(bind, R.id.email, "collector@example.com");
        click(bind, R.id.sure);
        // Confirming the dialog finishes the bind screen. The address is then stored on the user.
        dialog().findViewById(R.id.sure).performClick();
        assertTrue(bind.isFinishing());
        assertEquals("collector@example.com", Store.text(user, "email"));

        UsercenterActivity again = start(UsercenterActivity.class);
        waitFor(() -> Store.text(user, "mobile").equals(text(again, R.id.accountnum)));
        click(again, R.id.feedback);
        UserBindEmailActivity bound = open(again, UserBindEmailActivity.class);
        assertEquals("****ector@example.com", text(bound, R.id.now_email));
    }

    @Test
    public void identity_verifiedOnceThenShown() {
        JsonObject user = loggedInUser();
        String mobile = Store.text(user, "mobile");
        UserinfoActivity info = accountScreen(user);
        click(info, R.id.identity_veri);
        UserIdenVeriActivity veri = open(info, UserIdenVeriActivity.class);
        waitFor(() -> mobile.equals(ReflectionHelpers.getField(veri, "myphone")));
        type(veri, R.id.mobile, Screens.newMobile());
        click(veri, R.id.get_vcode);
        // The typed mobile differs from the bound one, so no code is sent and the refusal is shown
        // at once.
        assertEquals("您输入的手机号与您绑定的手机号不符！", toast());
        verifyIdentity(veri, mobile);
        assertEquals("张三", Store.text(user, "identityname"));
        assertEquals(IDENTITY, Store.text(user, "identitycode"));

        click(info, R.id.identity_veri);
        UserIdenVeriActivity again = open(info, UserIdenVeriActivity.class);
        // Once verified, the identity screen opens the info screen straight away and finishes
        // itself.
        UserIdenInfoActivity shown = open(again, UserIdenInfoActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("张三", text(shown, R.id.name));
        // Shows the stored identity masked, matching IDENTITY's first and last four characters.
        assertEquals("1101**********1234", text(shown, R.id.iden));
    }

    @Test
    public void changeMobile_identityFirstThenTheNewMobileLogsIn() {
        JsonObject user = loggedInUser();
        String old = Store.text(user, "mobile");
        UserinfoActivity info = accountScreen(user);
        click(info, R.id.update_mobile);
        UserUpdateMobileStep1Activity step1 = open(info, UserUpdateMobileStep1Activity.class);
        // Changing the mobile first asks for identity verification. Confirming this dialog opens
        // the identity screen from step 1.
        AlertDialog first = dialog();
        assertEquals("请先验证身份信息", ((TextView) first.findViewById(R.id.dele_c)).getText().toString());
        first.findViewById(R.id.sure).performClick();
        verifyIdentity(open(step1, UserIdenVeriActivity.class), old);

        // Step 1 compares the number with the verified one, so a different number is refused.
        type(step1, R.id.iden, "110101199001010000");
        click(step1, R.id.sure);
        waitToast("身份证号不正确");
        type(step1, R.id.iden, IDENTITY);
        click(step1, R.id.sure);
        waitToast("信息验证成功");
        UserUpdateMobileStep2Activity step2 = open(step1, UserUpdateMobileStep2Activity.class);
        String mobile = Screens.newMobile();
        type(step2, R.id.new_mobile, mobile);
        click(step2, R.id.get_vcode);
        waitFor(() -> step2.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        type(step2, R.id.vcode, smsCode(mobile));
        click(step2, R.id.sure);
        waitToast("手机号修改成功");
        // A successful change closes both steps.
        assertTrue(step1.isFinishing() && step2.isFinishing());
        // The account keeps its password, but only the new mobile is accepted as the login name.
        assertEquals("用户名或密码错误", logIn(old, PASSWORD));
        assertEquals("登录成功", logIn(mobile, PASSWORD));
    }

    @Test
    public void changePassword_theNewOneLogsIn() {
        JsonObject user = loggedInUser();
        String mobile = Store.text(user, "mobile");
        UserinfoActivity info = accountScreen(user);
        click(info, R.id.update_password);
        UserUpdatePasswordActivity change = open(info, UserUpdatePasswordActivity.class);
        type(change, R.id.oldpass, "wrong9");
        type(change, R.id.newpass, "new789");
        type(change, R.id.newpass2, "new789");
        click(change, R.id.sure);
        waitToast("原密码不正确");
        // The new-password fields keep their values, so only the old password is corrected.
        type(change, R.id.oldpass, PASSWORD);
        click(change, R.id.sure);
        waitToast("密码修改成功");
        assertTrue(change.isFinishing());
        // After the change, the old password is refused and only the new one logs in.
        assertEquals("用户名或密码错误", logIn(mobile, PASSWORD));
        assertEquals("登录成功", logIn(mobile, "new789"));
    }

    @Test
    public void payPassword_firstTimeAfterRegistering() {
        // The user is not logged in, and this flow starts from a uid passed in the intent rather
        // than from a login cookie.
        JsonObject user = Screens.newUser(); // registered just now, not logged in
        String uid = Store.text(user, "id");
        String mobile = Store.text(user, "mobile");
        // as the register success dialog's 去完善 starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserUpdatePaypasswordActivity.class)
                .putExtra("isFirst", true).putExtra("passUid", uid);
        // The controller is kept so the screen can be paused and resumed later. A plain start
        // would return only the activity.
        ActivityController<UserUpdatePaypasswordActivity> screen = Robolectric.buildActivity(
                UserUpdatePaypasswordActivity.class, intent).setup();
        UserUpdatePaypasswordActivity pay = screen.get();
        dialog().findViewById(R.id.sure).performClick(); // 请先验证身份信息
        verifyIdentity(open(pay, UserIdenVeriActivity.class), mobile);
        // Puts the screen through onPause and onResume, as it would on coming back from the
        // identity screen.
        screen.pause().resume();

        type(pay, R.id.pay_pwd1, "246810");
        type(pay, R.id.pay_pwd2, "246810");
        type(pay, R.id.phone, mobile);
        type(pay, R.id.iden, IDENTITY);
        click(pay, R.id.submit);
        waitToast("支付密码设置成功");
        // After setting the pay password, the screen moves on to the login screen.
        open(pay, UserloginActivity.class);
        // Confirms the stored pay password for the uid matches what was typed.
        assertTrue(AccountApi.checkPayPassword(store(), uid, "246810"));
    }
}
