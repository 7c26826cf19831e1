/*
 * Exercises the show detail screen. It covers the view count raised on opening, the video and
 * owner links, likes and collections behind a login check, buying flowers with a pay password and
 * sending them to the show, and the show's chat room. Shows seeds users and shows on the stub
 * server, and open builds the screen and waits for its data. say posts chat messages through
 * RongIM, and payWith works the pay-password dialog. Assertions compare the screens with the
 * seeded JsonObjects, which the stub server updates in place.
 */
package com.mirevio.antique.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.BuyFlowerStep1Activity;
import com.mirevio.antique.BuyFlowerStep2Activity;
import com.mirevio.antique.PlayVideoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.UserUpdatePaypasswordActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.support.Stub;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import stubserver.AccountApi;
import stubserver.WalletApi;

public class ShowDetailTest extends Stub {

    @Test
    public void detailCountsTheClickPlaysTheVideoAndOpensTheOwner() {
        JsonObject owner = Shows.user();
        owner.addProperty("account", "老王");
        JsonObject show = Shows.add(owner, "青花瓷瓶");
        show.addProperty("praisecount", 3);
        show.addProperty("flowercount", 2);
        // Opening the screen once raises the stored click count to 1, and the screen shows that
        // same count.
        ShowdetailActivity detail = open(show).get();
        assertEquals("浏览量：1次", text(detail, R.id.show_detail_click));
        assertEquals("老王", text(detail, R.id.tv_zhuren));
        assertEquals("3", text(detail, R.id.good_num));
        assertEquals("2", text(detail, R.id.flower_num));
        assertEquals(1, show.get("clickcount").getAsInt());

        detail.findViewById(R.id.iv_show_video).performClick();
        Intent play = Shows.started(detail, PlayVideoActivity.class);
        assertEquals(show.get("video").getAsString(), play.getStringExtra("path"));
        // The player is built from the very intent the detail screen started, so the path must
        // reach the VideoView unchanged.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals(show.get("video").getAsString(),
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        detail.findViewById(R.id.ll_baozhu_info).performClick();
        // The owner screen must receive the owner's uid as userId.
        assertEquals(AccountApi.uid(owner), Shows.started(detail, BobyZhuRenActivity.class).getStringExtra("userId"));
    }

    /** Needs the market branch: pra_collect.php and pra_col_check.php (MarketApi). */
    @Test
    public void likeAndCollectAfterTheLoginCheck() {
        // No user is logged in yet, so the like is refused with a login prompt and the login
        // screen starts.
        JsonObject owner = Shows.user();
        JsonObject show = Shows.add(owner, "黄花梨笔筒");
        ShowdetailActivity detail = open(show).get();
        detail.findViewById(R.id.show_detail_good).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Shows.started(detail, UserloginActivity.class);

        loggedInUser();
        // After logging in, the screen is opened again so that it loads as the logged-in user.
        detail = open(show).get();
        ShowdetailActivity liked = detail;
        // A first like raises the show's praise count and the owner's popularity to 1.
        liked.findViewById(R.id.show_detail_good).performClick();
        waitFor(() -> text(liked, R.id.good_num).equals("1"));
        assertEquals(1, show.get("praisecount").getAsInt());
        assertEquals(1, owner.get("popular").getAsInt());
        // A second like by the same user is answered with a toast but counted neither on screen
        // nor on the server.
        liked.findViewById(R.id.show_detail_good).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("1", text(liked, R.id.good_num));
        assertEquals(1, show.get("praisecount").getAsInt());

        liked.findViewById(R.id.show_detail_collect).performClick();
        // Collect state is kept on the server, so a fresh screen shows the collected icon. A
        // second tap cancels the collection and restores the plain icon.
        waitFor(() -> collectIcon(liked) == R.drawable.collectionyes);
        ShowdetailActivity reopened = open(show).get();
        waitFor(() -> collectIcon(reopened) == R.drawable.collectionyes);
        reopened.findViewById(R.id.show_detail_collect).performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.send_collect, collectIcon(reopened));
    }

    @Test
    public void flowersAreBoughtWithThePayPasswordAndSentToTheShow() {
        JsonObject owner = Shows.user();
        JsonObject show = Shows.add(owner, "紫檀手串");
        JsonObject fan = loggedInUser();
        ShowdetailActivity detail = open(show).get();
        detail.findViewById(R.id.show_detail_flower).performClick();
        // With no flowers bought, the buy button in the dialog opened by a plain tap only points
        // the user to the long press.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        waitFor(() -> "请长按花朵跳转到购买花朵界面".equals(ShadowToast.getTextOfLatestToast()));

        // a long press opens the buying dialog alone, not the sending one too
        int dialogs = ShadowDialog.getShownDialogs().size();
        View flower = detail.findViewById(R.id.show_detail_flower);
        long now = SystemClock.uptimeMillis();
        // The finger is held down past the long-press timeout by advancing the main looper, then
        // lifted. Exactly one new dialog must have been shown.
        flower.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        flower.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        Intent buy = Shows.started(detail, BuyFlowerStep1Activity.class);

        // The pay password and balance are set before step 1 is built, because step 1 asks for a
        // pay password as soon as it opens, as the next test shows.
        Shows.wallet(fan, "123456", "10.00");
        BuyFlowerStep1Activity step1 = Robolectric.buildActivity(BuyFlowerStep1Activity.class, buy).setup().get();
        ((EditText) step1.findViewById(R.id.f_num_ed)).setText("5");
        // Five flowers cost 1.00, which is 0.20 each. Step 2 repeats the count and the sum.
        assertEquals("1.00", text(step1, R.id.f_money));
        step1.findViewById(R.id.pay_now).performClick();
        BuyFlowerStep2Activity step2 = Robolectric.buildActivity(BuyFlowerStep2Activity.class,
                Shows.started(step1, BuyFlowerStep2Activity.class)).setup().get();
        assertEquals("5朵", text(step2, R.id.buy_count));
        assertEquals("1.00元", text(step2, R.id.price));
        payWith(step2, "123456");
        waitFor(step2::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertTrue(step1.isFinishing());
        assertEquals("5", fan.get("flowercount").getAsString());
        // The balance drops from 10.00 to 9.00, and a wallet log entry must record the purchase
        // with a fee of 1.00.
        assertEquals("9.00", fan.get("availfee").getAsString());
        assertTrue(store().first(WalletApi.LOGS, log -> log.get("uid").getAsString().equals(AccountApi.uid(fan))
                && log.get("name").getAsString().equals("购买鲜花") && log.get("fee").getAsString().equals("1.00")) != null);

        // With flowers owned, the same dialog's buy button now sends one flower. The show counts
        // 1, the fan keeps 4 of 5, and the owner's popularity stands at 1.
        detail.findViewById(R.id.show_detail_flower).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        waitFor(() -> text(detail, R.id.flower_num).equals("1"));
        assertEquals("送花成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, show.get("flowercount").getAsInt());
        assertEquals("4", fan.get("flowercount").getAsString());
        assertEquals(1, owner.get("popular").getAsInt());
    }

    @Test
    public void buyingFlowersIsRefusedWithoutPayPasswordCountOrMoney() {
        JsonObject fan = loggedInUser();
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), BuyFlowerStep1Activity.class);
        BuyFlowerStep1Activity step1 = Robolectric.buildActivity(BuyFlowerStep1Activity.class, buy).setup().get();
        // Without a pay password, step 1 opens a prompt on its own, and confirming it leads to the
        // pay-password screen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("请先设置支付密码", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dele_c)).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        Shows.started(step1, UserUpdatePaypasswordActivity.class);
        // An empty count and a count of 0 are each refused with their own toast before any payment
        // starts.
        step1.findViewById(R.id.pay_now).performClick();
        assertEquals("请输入购买的朵数", ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.f_num_ed)).setText("0");
        step1.findViewById(R.id.pay_now).performClick();
        assertEquals("请输入大于0的整数", ShadowToast.getTextOfLatestToast());

        Shows.wallet(fan, "123456", "1.00");
        // Step 2 takes its sum from the money extra alone. Once the password is right, a sum of 6
        // against a balance of 1.00 must fail for lack of funds.
        Intent five = new Intent(RuntimeEnvironment.getApplication(), BuyFlowerStep2Activity.class).putExtra("money", "6");
        BuyFlowerStep2Activity step2 = Robolectric.buildActivity(BuyFlowerStep2Activity.class, five).setup().get();
        payWith(step2, "");
        assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
        // The empty-password toast leaves the dialog open, so it is cancelled before the next try
        // opens a fresh one.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        payWith(step2, "654321");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        payWith(step2, "123456");
        waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        // None of the failed tries may change the fan's flower count or balance.
        assertEquals("0", fan.get("flowercount").getAsString());
        assertEquals("1.00", fan.get("availfee").getAsString());
    }

    /** Needs the market branch: user_picname.php (MarketApi) names the chat room's speakers. */
    @Test
    public void chatRoomShowsTheLatestMessagesOnceAndOpensTheConversation() {
        JsonObject owner = Shows.user();
        JsonObject show = Shows.add(owner, "和田玉牌");
        JsonObject chatter = Shows.user();
        chatter.addProperty("account", "小李");
        say(chatter, show, "好宝贝");
        ActivityController<ShowdetailActivity> controller = open(show);
        ListView messages = controller.get().findViewById(R.id.lv_show);
        // The message list fills after a server call. The speaker's name comes from the account
        // set above.
        waitFor(() -> messages.getAdapter() != null && messages.getChildCount() == 1);
        assertEquals("小李", text(messages.getChildAt(0), R.id.tv_username));
        assertEquals("好宝贝", text(messages.getChildAt(0), R.id.tv_content));

        say(chatter, show, "多少钱？");
        Object before = messages.getAdapter();
        // Pausing and resuming reloads the messages into a new adapter, which now holds both
        // messages with the newest first.
        controller.pause().resume();
        waitFor(() -> messages.getAdapter() != before && messages.getAdapter().getCount() == 2);
        assertEquals("多少钱？", text(Shows.row(messages, 0), R.id.tv_content));

        // A visitor who taps send is led to the login screen. Once logged in as the owner, the
        // same tap opens the show's chat room, whose target is "s_" followed by the show id.
        controller.get().findViewById(R.id.et_sendmessage).performClick();
        Shows.started(controller.get(), UserloginActivity.class);
        login(owner.get("mobile").getAsString(), PASSWORD);
        controller.get().findViewById(R.id.et_sendmessage).performClick();
        assertEquals(Conversation.ConversationType.CHATROOM, RongIM.startedConversation.getConversationType());
        assertEquals("s_" + show.get("id").getAsString(), RongIM.startedConversation.getTargetId());
    }

    /** The detail screen of the show as the lists open it, once its data is shown. */
    static ActivityController<ShowdetailActivity> open(JsonObject show) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowdetailActivity.class)
                .putExtra("id", show.get("id").getAsString());
        // setup runs create, start and resume. The controller is returned so that tests can drive
        // later lifecycle steps such as pause and resume.
        ActivityController<ShowdetailActivity> controller = Robolectric.buildActivity(ShowdetailActivity.class, intent).setup();
        waitFor(() -> text(controller.get(), R.id.show_detail_name).equals(show.get("topic").getAsString()));
        return controller;
    }

    /** The user says the text in the show's chat room. */
    private static void say(JsonObject user, JsonObject show, String text) {
        // The token is the user's uid followed by ":chat", and none of the callbacks does
        // anything. The main looper is idled after connect and before sendMessage, so anything
        // connect posted to the main thread has run by the time the message is sent.
        RongIM.connect(AccountApi.uid(user) + ":chat", new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        RongIMClientWrapper.getInstance().sendMessage(Conversation.ConversationType.CHATROOM,
                "s_" + show.get("id").getAsString(), TextMessage.obtain(text));
    }

    /** Opens the pay-password dialog, types the password and confirms. */
    private static void payWith(BuyFlowerStep2Activity step2, String password) {
        // The latest dialog is the one the pay button just opened, so its password field and
        // confirm button are the ones that get filled and pressed.
        step2.findViewById(R.id.pay_money).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.paypass)).setText(password);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
    }

    private static int collectIcon(Activity detail) {
        // Reads the resource id the icon's drawable was created from, which tells the collected
        // and plain states apart.
        return shadowOf(((android.widget.ImageView) detail.findViewById(R.id.collectpic)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
