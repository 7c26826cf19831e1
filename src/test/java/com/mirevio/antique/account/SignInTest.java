/*
 * Exercises the screens used before login: logging in, three-step registration, the terms pages
 * and the three-step password reset. It runs on Robolectric against the stub server. Each test
 * registers or invents mobiles through Screens, follows each screen to the next through the intent
 * it started, and reads SMS codes from the server's store. Local field checks show their toast at
 * once and are read with toast(). Replies that need the server are awaited with waitToast. Each
 * flow ends by logging in with Screens.logIn to show which password the server now accepts.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.R;
import com.mirevio.antique.UserTermeActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.UserregisterStep1Activity;
import com.mirevio.antique.UserregisterStep2Activity;
import com.mirevio.antique.UserregisterStep3Activity;
import com.mirevio.antique.UserresetpasswordStep1Activity;
import com.mirevio.antique.UserresetpasswordStep2Activity;
import com.mirevio.antique.UserresetpasswordStep3Activity;
import com.mirevio.antique.task.CookieTask;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Store;
import com.mirevio.antique.support.Stub;

/** Logging in, registering, the terms pages and resetting a forgotten password. */
public class SignInTest extends Stub {

    @Test
    public void logIn_checksFieldsKeepsCookiesAndConnectsChat() {
        JsonObject user = Screens.newUser();
        String mobile = Store.text(user, "mobile");
        UserloginActivity login = start(UserloginActivity.class); // the title bar's menu without a uid cookie
        click(login, R.id.login);
        // The account field is checked before the password, so an all-empty form reports only the
        // missing user name.
        assertEquals("请输入用户名", toast());
        type(login, R.id.ed_account, mobile);
        click(login, R.id.login);
        assertEquals("请输入密码", toast());
        type(login, R.id.ed_pwd, "wrong1");
        click(login, R.id.login);
        // A wrong password is refused by the server, and the login screen stays open for another
        // try.
        waitToast("用户名或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.ed_pwd, PASSWORD);
        click(login, R.id.login);
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        // Only the success message is toasted, and no toast reading ok is shown.
        assertFalse(ShadowToast.showedToast("ok"));
        Context app = RuntimeEnvironment.getApplication();
        // A successful login stores uid, account and token as cookies in the application context.
        assertEquals(Store.text(user, "id"), CookieTask.getCookie("uid", app));
        assertEquals(mobile, CookieTask.getCookie("account", app));
        assertEquals(Store.text(user, "token"), CookieTask.getCookie("token", app));
        // connected to the chat with the token: what is sent now is sent as this user
        assertEquals(Store.text(user, "id"), RongIM.getInstance().getRongIMClient()
                .sendMessage(Conversation.ConversationType.CHATROOM, "lobby", TextMessage.obtain("hi")).getSenderUserId());
    }

    @Test
    public void register_inThreeStepsWithAResentCode() {
        UserloginActivity login = start(UserloginActivity.class);
        click(login, R.id.register);
        UserregisterStep1Activity step1 = open(login, UserregisterStep1Activity.class);
        click(step1, R.id.register_next);
        // Nothing is checked until the terms are accepted. fr_select toggles that acceptance.
        assertEquals("请选择接受文顽派协议", toast());
        click(step1, R.id.fr_select);
        type(step1, R.id.ed_phone, "1380013");
        click(step1, R.id.register_next);
        // A seven-digit number is rejected locally, before any request is made.
        assertEquals("手机号码不合法", toast());
        type(step1, R.id.ed_phone, Store.text(Screens.newUser(), "mobile"));
        click(step1, R.id.register_next);
        // A mobile already registered passes the local check but is refused by the server.
        waitToast("您的手机号码已经注册了，不能重复注册");
        String mobile = Screens.newMobile();
        type(step1, R.id.ed_phone, mobile);
        click(step1, R.id.register_next);

        UserregisterStep2Activity step2 = open(step1, UserregisterStep2Activity.class);
        assertEquals(mobile, text(step2, R.id.tv_phone));
        click(step2, R.id.fr_select);
        // After this click, the store holds a code for the new mobile. It is kept to show that a
        // resent code replaces it.
        String first = smsCode(mobile);
        ReflectionHelpers.setField(step2, "secondCount", 0); // the two minutes are over
        click(step2, R.id.tv_resend);
        // The wait ends only when the server has stored a different code and the screen's
        // checkcode field holds that same new code.
        waitFor(() -> !first.equals(smsCode(mobile)) && smsCode(mobile).equals(ReflectionHelpers.getField(step2, "checkcode")));
        type(step2, R.id.ed_codenum, first);
        click(step2, R.id.register_next);
        // The screen compares the typed code with checkcode, so the replaced first code is refused
        // at once.
        assertEquals("验证码不正确，请重新输入", toast());
        type(step2, R.id.ed_codenum, smsCode(mobile));
        click(step2, R.id.register_next);

        UserregisterStep3Activity step3 = open(step2, UserregisterStep3Activity.class);
        type(step3, R.id.ed_pwd, "abc789");
        type(step3, R.id.ed_repwd, "abc789");
        click(step3, R.id.register_finish);
        AlertDialog done = dialog();
        assertEquals("恭喜您！注册成功，是否去完善个人资料？", ((TextView) done.findViewById(R.id.tv_contentOne)).getText().toString());
        // Cancel declines completing the profile and leads to the login screen.
        done.findViewById(R.id.cancel).performClick(); // 去登陆
        open(step3, UserloginActivity.class);
        assertEquals("登录成功", logIn(mobile, "abc789"));
    }

    @Test
    public void terms_userAgreementAndLegalStatementPages() {
        UserregisterStep1Activity step1 = start(UserregisterStep1Activity.class);
        int[] links = {R.id.tv_user_terms, R.id.tv_falv_terms};
        String[] titles = {"用户协议", "法律声明"};
        for (int i = 0; i < 2; i++) {
            click(step1, links[i]);
            UserTermeActivity terms = open(step1, UserTermeActivity.class);
            assertEquals(titles[i], text(terms, R.id.tv_title));
            WebView web = terms.findViewById(R.id.webview);
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            // The terms screen loads the server's common_info page. The user agreement (i = 0)
            // uses request=2, and the legal statement (i = 1) uses request=4.
            assertEquals(SERVER.url() + "/api/common_info.php?request=" + (i == 0 ? 2 : 4), shadowOf(web).getLastLoadedUrl());
            // Fetching the loaded URL must return a page whose h3 heading matches the screen
            // title.
            assertTrue(Screens.get(shadowOf(web).getLastLoadedUrl()).contains("<h3>" + titles[i] + "</h3>"));
        }
    }

    @Test
    public void resetPassword_thenOnlyTheNewOneLogsIn() {
        String mobile = Store.text(Screens.newUser(), "mobile");
        UserloginActivity login = start(UserloginActivity.class);
        click(login, R.id.forgetpass);
        UserresetpasswordStep1Activity step1 = open(login, UserresetpasswordStep1Activity.class);
        click(step1, R.id.reset_next);
        assertEquals("请输入手机号码", toast());
        type(step1, R.id.ed_phone, Screens.newMobile());
        click(step1, R.id.reset_next);
        // A mobile no one has registered passes the local check but is refused by the server.
        waitToast("该手机号码还没有注册");
        type(step1, R.id.ed_phone, mobile);
        click(step1, R.id.reset_next);

        UserresetpasswordStep2Activity step2 = open(step1, UserresetpasswordStep2Activity.class);
        assertEquals(mobile, text(step2, R.id.tv_phone));
        waitFor(() -> text(step2, R.id.getvcode).endsWith("后重新获取")); // the code is sent on opening
        // Prefixing x makes the typed code differ from the one sent, so the server refuses it.
        type(step2, R.id.ed_codenum, "x" + smsCode(mobile));
        click(step2, R.id.reset_next);
        waitToast("验证码不正确");
        type(step2, R.id.ed_codenum, smsCode(mobile));
        click(step2, R.id.reset_next);

        UserresetpasswordStep3Activity step3 = open(step2, UserresetpasswordStep3Activity.class);
        type(step3, R.id.ed_pwd, "new456");
        type(step3, R.id.ed_repwd, "new457");
        click(step3, R.id.reset_finish);
        // Mismatched passwords are refused locally, so the toast is read at once.
        assertEquals("两次输入的密码不一致", toast());
        type(step3, R.id.ed_repwd, "new456");
        click(step3, R.id.reset_finish);
        waitToast("密码重设成功，请重新登录");
        // A successful reset closes all three steps and opens the login screen.
        assertTrue(step1.isFinishing() && step2.isFinishing() && step3.isFinishing());
        open(step3, UserloginActivity.class);
        // After the reset, the registration password is refused and only the new one logs in.
        assertEquals("用户名或密码错误", logIn(mobile, PASSWORD));
        assertEquals("登录成功", logIn(mobile, "new456"));
    }
}
