/*
 * Tests what the stub server refuses in the account screens: steps taken out of order, SMS codes
 * used twice, bad identity data, a missing terms page, requests about another user's rows and
 * wrongly signed requests. The Screens helpers drive activities by typing, clicking and waiting
 * for toasts. postSigned calls the API directly and returns its JSON reply, whose status field the
 * tests compare.
 */
package com.mirevio.antique.account;

import static com.mirevio.antique.account.Screens.click;
import static com.mirevio.antique.account.Screens.postSigned;
import static com.mirevio.antique.account.Screens.smsCode;
import static com.mirevio.antique.account.Screens.start;
import static com.mirevio.antique.account.Screens.type;
import static com.mirevio.antique.account.Screens.waitToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserIdenVeriActivity;
import com.mirevio.antique.UserTermeActivity;
import com.mirevio.antique.UserUpdateMobileStep2Activity;
import com.mirevio.antique.UserresetpasswordStep2Activity;
import com.mirevio.antique.UserresetpasswordStep3Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountApi;
import stubserver.Passwords;
import stubserver.Store;
import com.mirevio.antique.support.Stub;

/** What the server refuses: skipped steps, used codes, bad input, other users' rows, bad vcodes. */
public class AccountRulesTest extends Stub {

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Sends the candidate through Passwords.encrypt with source 2 and returns only the status,
     * either "ok" or a numeric code.
     */
    static String payPasswordCheck(String uid, String sent) {
        return postSigned("paypassword_check", "uid", uid, "paypassword", Passwords.encrypt(sent), "source", "2")
                .get("status").getAsString();
    }

    @Test
    public void stepsCannotBeSkippedAndCodesWorkOnce() {
        JsonObject user = loggedInUser();
        String uid = Store.text(user, "id");
        String mobile = Store.text(user, "mobile");
        // a new password without the code sent to the mobile
        UserresetpasswordStep3Activity reset = start(UserresetpasswordStep3Activity.class,
                intent(UserresetpasswordStep3Activity.class).putExtra("uid", uid));
        type(reset, R.id.ed_pwd, "new456");
        type(reset, R.id.ed_repwd, "new456");
        click(reset, R.id.reset_finish);
        waitToast("请先验证手机号");
        // the code works once
        UserresetpasswordStep2Activity code = start(UserresetpasswordStep2Activity.class,
                intent(UserresetpasswordStep2Activity.class).putExtra("uid", uid).putExtra("mobile", mobile));
        // Waiting for the countdown text keeps the code from being read before the screen has
        // asked for one.
        waitFor(() -> Screens.text(code, R.id.getvcode).endsWith("后重新获取"));
        type(code, R.id.ed_codenum, smsCode(mobile));
        click(code, R.id.reset_next);
        Screens.open(code, UserresetpasswordStep3Activity.class);
        // A second press sends the same, already used code and must be refused.
        click(code, R.id.reset_next);
        waitToast("验证码不正确");
        // a new mobile without the identity check of step 1
        UserUpdateMobileStep2Activity step2 = start(UserUpdateMobileStep2Activity.class);
        String other = Screens.newMobile();
        type(step2, R.id.new_mobile, other);
        click(step2, R.id.get_vcode);
        waitFor(() -> step2.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        type(step2, R.id.vcode, smsCode(other));
        click(step2, R.id.sure);
        waitToast("请先验证身份信息");
        // The mobile is read back from the store row, which would hold the new mobile had the
        // change been accepted.
        assertEquals(mobile, Store.text(user, "mobile"));
    }

    @Test
    public void badInputOtherUsersAndVcodesAreRefused() {
        JsonObject user = loggedInUser();
        String uid = Store.text(user, "id");
        String mobile = Store.text(user, "mobile");
        // an identity card number that isn't one
        UserIdenVeriActivity veri = start(UserIdenVeriActivity.class);
        waitFor(() -> mobile.equals(ReflectionHelpers.getField(veri, "myphone")));
        type(veri, R.id.mobile, mobile);
        click(veri, R.id.get_vcode);
        // The code is typed only once the server holds one for this mobile.
        waitFor(() -> smsCode(mobile) != null);
        type(veri, R.id.name, "张三");
        type(veri, R.id.iden, "11010119900101");
        type(veri, R.id.vcode, smsCode(mobile));
        click(veri, R.id.sure);
        waitToast("姓名或身份证号不正确");
        // a terms page that doesn't exist
        start(UserTermeActivity.class, intent(UserTermeActivity.class).putExtra("type", 3));
        waitToast("获取拍卖条款内容失败");

        // a name that is another user's login, another user's message
        JsonObject other = Screens.newUser();
        assertEquals("111", postSigned("user_rename", "uid", uid, "-name", Store.text(other, "mobile"), "source", "2")
                .get("status").getAsString());
        // The message belongs to the other user, so marking it read as uid must fail.
        String id = Store.text(AccountApi.addMessage(store(), Store.text(other, "id"), "订单已付款"), "id");
        assertEquals("122", postSigned("user_msgsetread", "uid", uid, "id", id, "source", "2").get("status").getAsString());
        // the pay password as the app sends it (a number appended): none yet, wrong, right
        assertEquals("120", payPasswordCheck(uid, "1234567"));
        // user is the row the server reads, so setting paypass on it stores the pay password that
        // the next checks compare against.
        user.addProperty("paypass", Passwords.encrypt("1234563"));
        assertEquals("121", payPasswordCheck(uid, "6543217"));
        // The right attempt shares its first six digits with the stored value and differs only
        // after them. The wrong one already differs in those six.
        assertEquals("ok", payPasswordCheck(uid, "12345688"));
        // a vcode made by another recipe
        assertEquals("100", postSigned("paypassword_check", "paypassword", Passwords.encrypt("12345688"), "uid", uid,
                "source", "2").get("status").getAsString());
    }
}
