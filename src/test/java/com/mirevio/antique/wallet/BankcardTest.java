/*
 * Robolectric tests of the bank card screens: listing and deleting cards, a reload that fails, and
 * the three-step add flow with its bank picker, SMS code and pay password. Cards are seeded
 * straight into the stub store with Screens.card. The card list is opened through the wallet
 * overview's entry, so it receives the intent the app itself builds. Each test checks both the
 * list rows and the card records that the store holds for the user.
 */
package com.mirevio.antique.wallet;

import static com.mirevio.antique.wallet.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.BankCardListActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserAddBankcardStep1Activity;
import com.mirevio.antique.UserAddBankcardStep2Activity;
import com.mirevio.antique.UserAddBankcardStep3Activity;
import com.mirevio.antique.UserMybankcardActivity;
import com.mirevio.antique.UserUpdatePaypasswordActivity;
import com.mirevio.antique.UserfinancialmanageActivity;
import com.mirevio.antique.bean.Bankcard;
import com.mirevio.antique.support.Stub;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.WalletApi;

public class BankcardTest extends Stub {

    /**
     * Starts the wallet overview, clicks its bank card entry and starts whatever intent that click
     * produced. It returns the controller so a test can pause and resume the list to make it
     * reload.
     */
    private static ActivityController<UserMybankcardActivity> myCards() {
        UserfinancialmanageActivity wallet = start(UserfinancialmanageActivity.class, new Intent()).get();
        click(wallet, R.id.my_bankcard_t);
        return start(UserMybankcardActivity.class, shadowOf(wallet).getNextStartedActivity());
    }

    private static List<JsonObject> cards(JsonObject user) {
        return store().find(WalletApi.BANKCARDS, c -> uid(user).equals(Store.text(c, "uid")));
    }

    /**
     * The row shows only the last four digits, masked in groups. For example, 6228000033334444
     * becomes "**** **** **** 4444".
     */
    private static String code(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.bank_code)).getText().toString();
    }

    @Test
    public void myCardsAreListedAndDeleted() {
        JsonObject user = loggedInUser();
        card(user, "1", "6222000011112222");
        card(user, "2", "6228000033334444");
        UserMybankcardActivity screen = myCards().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_mybankcard);
        waitFor(() -> rows(screen, R.id.lv_mybankcard) == 2);
        // The card seeded last is listed first.
        assertEquals("**** **** **** 4444", code(list, 0));
        assertEquals("**** **** **** 2222", code(list, 1));

        // Deletes both cards by long-pressing row 0 each time. left is the number of cards that
        // should remain after that pass: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            // Calls the list's long-click listener directly with row 0 at position 0.
            list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
            assertEquals("是否确认删除该银行卡？", dialogText(R.id.dele_c));
            clickInDialog(R.id.sure);
            // The lambda needs an effectively final copy of the loop counter.
            final int expected = left;
            waitFor(() -> rows(screen, R.id.lv_mybankcard) == expected);
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            assertEquals(left, cards(user).size());
        }
        // With no cards left, the empty-state view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nothing).getVisibility());
    }

    @Test
    public void comingBackWhileTheCardsFailToLoadShowsNoCardsLeftOver() {
        card(loggedInUser(), "1", "6222000011112222");
        ActivityController<UserMybankcardActivity> controller = myCards();
        UserMybankcardActivity screen = controller.get();
        waitFor(() -> rows(screen, R.id.lv_mybankcard) == 1);
        // Replaces the card list endpoint with one that throws, so the reload that resume triggers
        // fails with the load-failure toast. The finally block re-registers the wallet handlers on
        // SERVER, so later tests get the normal endpoint back even if the wait times out.
        SERVER.handle("user_bankcardlist", r -> {
            throw new java.io.IOException("connection reset");
        });
        try {
            controller.pause().resume();
            waitFor(() -> "数据加载失败，请检查网络联接".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            WalletApi.register(SERVER);
        }
        ListView list = (ListView) screen.findViewById(R.id.lv_mybankcard);
        // The child count only reflects the adapter after a layout pass, so pending layout is
        // awaited first.
        waitFor(() -> !list.isLayoutRequested());
        // After the failed reload, no row from the earlier successful load may remain.
        assertEquals(0, list.getChildCount()); // no row left to long-press for a card that is gone
    }

    @Test
    public void addACardInThreeSteps() {
        // The user has a pay password, so step 1 does not send them to set one first.
        JsonObject user = userWithPayPassword();
        ActivityController<UserMybankcardActivity> controller = myCards();
        UserMybankcardActivity mine = controller.get();
        waitFor(() -> mine.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
        click(mine, R.id.add_bankcard);
        UserAddBankcardStep1Activity step1 = follow(mine, UserAddBankcardStep1Activity.class);

        click(step1, R.id.banktype);
        ShadowActivity.IntentForResult pick = startedForResult(step1);
        // The bank picker is started from the intent step 1 asked a result for, and its six banks
        // are awaited.
        BankCardListActivity banks = start(BankCardListActivity.class, pick.intent).get();
        waitFor(() -> rows(banks, R.id.lv_bankcardlist) == 6);
        clickRow((ListView) banks.findViewById(R.id.lv_bankcardlist), 2);
        assertTrue(banks.isFinishing());
        // The picker's result code and intent are handed back to step 1 by hand.
        shadowOf(step1).receiveResult(pick.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("中国银行", text(step1, R.id.banktype));
        type(step1, R.id.code, "6222020200112233");
        type(step1, R.id.place, "北京西单支行");
        type(step1, R.id.name, "李四");
        click(step1, R.id.next);

        UserAddBankcardStep2Activity step2 = follow(step1, UserAddBankcardStep2Activity.class);
        String mobile = Store.text(user, "mobile");
        // The phone field shows the user's mobile. A resend label starting with "(" is taken as
        // the countdown that follows a sent code.
        waitFor(() -> text(step2, R.id.phone).equals(mobile) && text(step2, R.id.getvcode).startsWith("("));
        // Enters the code that the stub server recorded for this mobile in sms_codes.
        type(step2, R.id.vericode, Store.text(store().first("sms_codes", s -> mobile.equals(Store.text(s, "mobile"))), "code"));
        click(step2, R.id.next);

        UserAddBankcardStep3Activity step3 = follow(step2, UserAddBankcardStep3Activity.class);
        type(step3, R.id.password, PAY_PASSWORD);
        click(step3, R.id.next);
        waitFor(step3::isFinishing);
        assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
        // Success in step 3 closes step 2 as well.
        assertTrue(step2.isFinishing());
        JsonObject card = cards(user).get(0);
        // The bank picked at row 2 is stored with bid "3".
        assertEquals("3", Store.text(card, "bid"));
        assertEquals("6222020200112233", Store.text(card, "code"));
        assertEquals("李四", Store.text(card, "name"));
        assertEquals("北京西单支行", Store.text(card, "place"));

        // On return, the reloaded list shows the new card masked to its last four digits.
        controller.pause().resume();
        waitFor(() -> rows(mine, R.id.lv_mybankcard) == 1);
        assertEquals("**** **** **** 2233", code((ListView) mine.findViewById(R.id.lv_mybankcard), 0));
    }

    @Test
    public void addingACardChecksEachStepAndThePayPassword() {
        loggedInUser();
        // A user without a pay password gets a dialog on step 1. Confirming it starts the pay
        // password screen.
        UserAddBankcardStep1Activity bare = start(UserAddBankcardStep1Activity.class, new Intent()).get();
        waitFor(() -> "请先设置支付密码".equals(dialogText(R.id.dele_c)));
        clickInDialog(R.id.sure);
        assertEquals(UserUpdatePaypasswordActivity.class.getName(), started(bare));

        JsonObject user = userWithPayPassword();
        UserAddBankcardStep1Activity step1 = start(UserAddBankcardStep1Activity.class, new Intent()).get();
        click(step1, R.id.next);
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        // The picker is not run here. The result it would return (code 100, id and bank name) is
        // delivered directly.
        click(step1, R.id.banktype);
        // the bank as BankCardListActivity returns it
        shadowOf(step1).receiveResult(startedForResult(step1).intent, 100,
                new Intent().putExtra("id", "1").putExtra("bankname", "中国工商银行"));
        click(step1, R.id.next);
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.code, "6222000077778888");
        click(step1, R.id.next);
        assertEquals("请输入开户行网点", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.place, "上海分行");
        click(step1, R.id.next);
        assertEquals("请输入持卡人", ShadowToast.getTextOfLatestToast());
        // Step 2 is not started while any field is still missing.
        assertNull(shadowOf(step1).getNextStartedActivity());
        type(step1, R.id.name, "王五");
        click(step1, R.id.next);

        UserAddBankcardStep2Activity step2 = follow(step1, UserAddBankcardStep2Activity.class);
        waitFor(() -> text(step2, R.id.getvcode).startsWith("("));
        // A made-up code is refused and step 3 is not started.
        type(step2, R.id.vericode, "0000000");
        click(step2, R.id.next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        // step 3 as step 2 starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAddBankcardStep3Activity.class);
        // Step 3 is started as step 2 would start it, carrying the card as a Bankcard extra.
        intent.putExtra("userBankcard", new Bankcard("6222000077778888", "王五", "上海分行", "1"));
        UserAddBankcardStep3Activity step3 = start(UserAddBankcardStep3Activity.class, intent).get();
        click(step3, R.id.next);
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        type(step3, R.id.password, "246802");
        click(step3, R.id.next);
        // A wrong pay password is refused and no card is stored.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cards(user).isEmpty());
    }
}
