/*
 * Robolectric tests of the wallet: the balance overview, recharge through the payment gateway,
 * withdrawal to a bank card and the movement log. Balances and movements are set up by calling
 * WalletApi on the stub store directly. Outcomes are read back from the user's fee fields and the
 * log records after the screens have been driven. Flows that span several screens start each one
 * with follow, and results between screens are handed back by hand with receiveResult.
 */
package com.mirevio.antique.wallet;

import static com.mirevio.antique.wallet.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;
import com.mirevio.antique.DetailDrawMoneyActivity;
import com.mirevio.antique.DetailIntoMoneyActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserAddBankcardStep1Activity;
import com.mirevio.antique.UserAddMoneyStep1Activity;
import com.mirevio.antique.UserAddMoneyStep2Activity;
import com.mirevio.antique.UserAddMoneyStep3Activity;
import com.mirevio.antique.UserFinancialLogActivity;
import com.mirevio.antique.UserGetMoneyStep1Activity;
import com.mirevio.antique.UserGetMoneyStep2Activity;
import com.mirevio.antique.UserGetMoneyStep3Activity;
import com.mirevio.antique.UserMybankcardActivity;
import com.mirevio.antique.UserSelectBankActivity;
import com.mirevio.antique.UserUpdatePaypasswordActivity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserfinancialmanageActivity;
import com.mirevio.antique.support.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.PaymentGateway;
import stubserver.AccountApi;
import stubserver.PublishApi;
import stubserver.Store;
import stubserver.WalletApi;

public class WalletTest extends Stub {

    private static UserfinancialmanageActivity wallet() {
        return start(UserfinancialmanageActivity.class, new Intent()).get();
    }

    @Test
    public void overviewShowsTheAmountsAndLeadsToItsScreens() {
        JsonObject user = loggedInUser();
        credit(user, "500");
        WalletApi.freeze(store(), uid(user), "200");
        UsercenterActivity center = start(UsercenterActivity.class, new Intent()).get();
        click(center, R.id.moneymanage);
        UserfinancialmanageActivity wallet = follow(center, UserfinancialmanageActivity.class);
        // Waiting for the available amount shows that the server's answer has been displayed.
        waitFor(() -> text(wallet, R.id.money_can).equals("300.00"));
        assertEquals("500.00", text(wallet, R.id.money_all));
        assertEquals("200.00", text(wallet, R.id.money_freeze));

        click(wallet, R.id.money_manage_t);
        // started takes the intent off the list of started screens, so each check sees only the
        // screen its own click opened.
        assertEquals(UserFinancialLogActivity.class.getName(), started(wallet));
        click(wallet, R.id.my_bankcard_t);
        assertEquals(UserMybankcardActivity.class.getName(), started(wallet));
        click(wallet, R.id.get_money_t);
        assertEquals(UserGetMoneyStep1Activity.class.getName(), started(wallet));
        click(wallet, R.id.my_pass_t);
        assertEquals(UserUpdatePaypasswordActivity.class.getName(), started(wallet));
    }

    /** The recharge that the auction's deposit dialog opens: paid by the gateway, credited, then the bid. */
    @Test
    public void depositRechargeCreditsThePaymentAndClosesTheFlow() {
        JsonObject user = loggedInUser();
        user.addProperty("readclause", "1");
        // 13900000000 plus nanoTime modulo 100000000 gives an 11-digit number that changes from
        // run to run, for example 13912345678.
        JsonObject seller = register(String.valueOf(13900000000L + System.nanoTime() % 100000000), PASSWORD);
        JsonObject auction = new JsonObject();
        auction.addProperty("uid", uid(seller));
        auction.addProperty("name", "铜佛");
        auction.addProperty("salemode", "1");
        auction.addProperty("pricestart", "1000.00");
        auction.addProperty("priceinterval", "100.00");
        auction.addProperty("price", "1000.00");
        auction.addProperty("count", 1);
        auction.addProperty("deliverfee", "0.00");
        auction.addProperty("praisecount", 0);
        auction.add("pics", new JsonArray());
        auction.addProperty("status", "1");
        auction.addProperty("time", System.currentTimeMillis() / 1000);
        // The deadline is one hour after the start time, both in seconds.
        auction.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        store().insert(PublishApi.AUCTIONS, auction);

        // as NowAuctionActivity's deposit dialog builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAddMoneyStep1Activity.class);
        intent.putExtra("angoodsid", Store.text(auction, "id"));
        intent.putExtra("oprice", "1100.0"); // "" + the bid, a Double
        UserAddMoneyStep1Activity step1 = start(UserAddMoneyStep1Activity.class, intent).get();
        type(step1, R.id.count_money, "300");
        click(step1, R.id.add_money);
        UserAddMoneyStep2Activity step2 = follow(step1, UserAddMoneyStep2Activity.class);
        assertEquals("300", text(step2, R.id.money));
        click(step2, R.id.zfb);
        // The gateway reports a payment as paid only around this click. The finally block resets
        // it, so later flows such as the next test see an unpaid gateway.
        PaymentGateway.setPaid(true);
        try {
            click(step2, R.id.pay_money);
        } finally {
            PaymentGateway.setPaid(false);
        }
        // peek leaves the intent in place for follow to take.
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        UserAddMoneyStep3Activity step3 = follow(step2, UserAddMoneyStep3Activity.class);

        assertEquals("300.00", fee(user, "totalfee"));
        // Only the sum of available and frozen is fixed at 300. How it is split between them is
        // left open.
        assertEquals(0, WalletApi.money(fee(user, "availfee")).add(WalletApi.money(fee(user, "frozenfee")))
                .compareTo(WalletApi.money("300")));
        // Exactly one recharge movement of type "1" for 300.00 is logged.
        assertEquals(1, store().find(WalletApi.LOGS, l -> uid(user).equals(Store.text(l, "uid"))
                && "余额充值".equals(Store.text(l, "name")) && "1".equals(Store.text(l, "type"))
                && "300.00".equals(Store.text(l, "fee"))).size());
        // After a successful recharge, all three steps close.
        waitFor(() -> step3.isFinishing() && step2.isFinishing() && step1.isFinishing());
    }

    @Test
    public void rechargeRefusesNoAmountNoChannelAndAnUnpaidGateway() {
        JsonObject user = loggedInUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAddMoneyStep1Activity.class);
        intent.putExtra("angoodsid", "1");
        intent.putExtra("oprice", "1100.0");
        UserAddMoneyStep1Activity step1 = start(UserAddMoneyStep1Activity.class, intent).get();
        click(step1, R.id.add_money);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.count_money, "0");
        click(step1, R.id.add_money);
        assertEquals("金额必须大于0", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.count_money, "50");
        click(step1, R.id.add_money);
        UserAddMoneyStep2Activity step2 = follow(step1, UserAddMoneyStep2Activity.class);
        click(step2, R.id.pay_money);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(step2, R.id.wx);
        click(step2, R.id.pay_money);
        assertEquals("支付未完成，充值失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());
        assertEquals("0.00", fee(user, "totalfee"));
    }

    /** Withdraws to the card picked in UserSelectBankActivity, which the reload on return keeps. */
    @Test
    public void withdrawToThePickedCard() {
        JsonObject user = userWithPayPassword();
        credit(user, "500");
        // Two cards are seeded. The newer one (bank "4", ending 4444) is the one step 1 offers
        // first, and the older one ends 2222.
        JsonObject older = card(user, "3", "6222000011112222");
        card(user, "4", "6217000033334444");
        UserfinancialmanageActivity wallet = wallet();
        click(wallet, R.id.get_money_t);
        Intent first = shadowOf(wallet).getNextStartedActivity();
        ActivityController<UserGetMoneyStep1Activity> controller = start(UserGetMoneyStep1Activity.class, first);
        UserGetMoneyStep1Activity step1 = controller.get();
        waitFor(() -> text(step1, R.id.available_money).equals("500.00") && text(step1, R.id.bank_name).equals("中国建设银行"));
        assertEquals("尾号  4444 储蓄卡", text(step1, R.id.bank_detail));

        click(step1, R.id.bank);
        ShadowActivity.IntentForResult pick = startedForResult(step1);
        UserSelectBankActivity select = start(UserSelectBankActivity.class, pick.intent).get();
        waitFor(() -> rows(select, R.id.lv_mybankcard) == 2);
        // Picks row 1, the older card.
        clickRow((ListView) select.findViewById(R.id.lv_mybankcard), 1);
        assertTrue(select.isFinishing());
        // Step 1 is paused before the result arrives and resumed after it, as when returning from
        // the picker, so the reload that follows resume runs after the pick.
        controller.pause();
        shadowOf(step1).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        controller.resume();
        assertEquals("中国银行", text(step1, R.id.bank_name));

        type(step1, R.id.money, "100");
        click(step1, R.id.next);
        Intent second = shadowOf(step1).getNextStartedActivity();
        // The bid extra carries the picked card record's id, not the bank id.
        assertEquals(Store.text(older, "id"), second.getStringExtra("bid"));
        UserGetMoneyStep2Activity step2 = start(UserGetMoneyStep2Activity.class, second).get();
        type(step2, R.id.pass, PAY_PASSWORD);
        click(step2, R.id.next);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog keeps a second tap off
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        UserGetMoneyStep3Activity step3 = follow(step2, UserGetMoneyStep3Activity.class);
        assertEquals("提现申请已提交，请等待到账", text(step3, R.id.is_success));
        // Withdrawing 100 from 500 leaves 400.00 available.
        assertEquals("400.00", fee(user, "availfee"));
        // After the reload on resume, step 1 still shows the picked card.
        assertEquals("尾号  2222 储蓄卡", text(step1, R.id.bank_detail));
        waitFor(() -> step1.isFinishing() && step3.isFinishing());
    }

    @Test
    public void withdrawAsksForPayPasswordAndCardAndChecksAmountAndPassword() {
        loggedInUser();
        UserGetMoneyStep1Activity bare = start(UserGetMoneyStep1Activity.class, new Intent()).get();
        // A user with neither a pay password nor a card gets two dialogs. Confirming each one
        // starts either the pay password screen or the add-card screen, depending on its message.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count() == 2);
        // The loop runs over a copy, so the shown-dialog list can change during clicks without
        // disturbing it.
        for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            String message = ((TextView) d.findViewById(R.id.dele_c)).getText().toString();
            d.findViewById(R.id.sure).performClick();
            assertEquals((message.equals("请先设置支付密码") ? UserUpdatePaypasswordActivity.class
                    : UserAddBankcardStep1Activity.class).getName(), started(bare));
        }

        JsonObject user = userWithPayPassword();
        credit(user, "50");
        card(user, "1", "6222000055556666");
        UserGetMoneyStep1Activity step1 = start(UserGetMoneyStep1Activity.class, new Intent()).get();
        // Bank "1" shows as 中国工商银行, and 50 has been credited.
        waitFor(() -> text(step1, R.id.available_money).equals("50.00") && text(step1, R.id.bank_name).equals("中国工商银行"));
        click(step1, R.id.next);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // 80 is more than the 50 available, and 0.5 is under the minimum of 1. Both are refused in
        // a dialog and no step 2 starts.
        type(step1, R.id.money, "80");
        click(step1, R.id.next);
        assertEquals("可用余额不足以提现", dialogText(R.id.tv_contentOne));
        type(step1, R.id.money, "0.5");
        click(step1, R.id.next);
        assertEquals("提现金额不能小于1元", dialogText(R.id.tv_contentOne));
        assertNull(shadowOf(step1).getNextStartedActivity());

        type(step1, R.id.money, "20");
        click(step1, R.id.next);
        UserGetMoneyStep2Activity step2 = follow(step1, UserGetMoneyStep2Activity.class);
        click(step2, R.id.next);
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
        // A wrong password is tried first. The single logged withdrawal at the end shows it moved
        // no money.
        type(step2, R.id.pass, "246802");
        click(step2, R.id.next);
        type(step2, R.id.pass, PAY_PASSWORD);
        click(step2, R.id.next);
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        // 50 minus the 20 withdrawn leaves 30.00.
        assertEquals("30.00", fee(user, "availfee"));
        assertEquals(1, store().find(WalletApi.LOGS, l -> uid(user).equals(Store.text(l, "uid"))
                && "提现".equals(Store.text(l, "name"))).size());
    }

    @Test
    public void aLoneDotAsTheWithdrawalAmountIsAskedForAgain() {
        JsonObject user = userWithPayPassword();
        credit(user, "50");
        card(user, "1", "6222000055556666");
        UserGetMoneyStep1Activity step1 = start(UserGetMoneyStep1Activity.class, new Intent()).get();
        waitFor(() -> text(step1, R.id.available_money).equals("50.00"));
        // A lone "." counts as no amount: it gets the same toast as an empty field and step 2 is
        // not started.
        type(step1, R.id.money, ".");
        click(step1, R.id.next);
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void logTappedAgainWhileLoadingListsEachMovementOnce() {
        JsonObject user = loggedInUser();
        WalletApi.move(store(), uid(user), "80", "1", "余额充值", null, null);
        // Only create runs, so the first page is still loading when the tab is clicked.
        UserFinancialLogActivity log = Robolectric.buildActivity(UserFinancialLogActivity.class).create().get();
        click(log, R.id.all_log); // before the first page has come back
        // Waits until no HTTP request is still running, so a duplicate page would already have
        // arrived.
        waitFor(() -> HttpHandler.running() == 0);
        waitFor(() -> rows(log, R.id.lv_log) > 0);
        // The one movement must appear once, not once per load.
        assertEquals(1, rows(log, R.id.lv_log));
    }

    @Test
    public void logListsMovementsByTypeAndOpensTheirDetails() {
        JsonObject user = loggedInUser();
        // The buyer's number varies per run in the same way as the seller's in the deposit test.
        JsonObject buyer = register(String.valueOf(13700000000L + System.nanoTime() % 100000000), PASSWORD);
        WalletApi.move(store(), uid(user), "80", "1", "出售宝贝", "青花瓷瓶", uid(buyer));
        WalletApi.move(store(), uid(user), "30", "2", "提现", null, null);
        UserfinancialmanageActivity wallet = wallet();
        click(wallet, R.id.money_manage_t);
        UserFinancialLogActivity log = follow(wallet, UserFinancialLogActivity.class);
        ListView list = (ListView) log.findViewById(R.id.lv_log);
        waitFor(() -> rows(log, R.id.lv_log) == 2);
        // Newest first: the withdrawal of 30 is row 0 with a minus sign, and the 80 sale is row 1
        // with a plus sign.
        assertEquals("提现", ((TextView) row(list, 0).findViewById(R.id.money_name)).getText().toString());
        assertEquals("-30.00", ((TextView) row(list, 0).findViewById(R.id.money_detail)).getText().toString());
        assertEquals("+80.00", ((TextView) row(list, 1).findViewById(R.id.money_detail)).getText().toString());

        click(log, R.id.income);
        waitFor(() -> rows(log, R.id.lv_log) == 1);
        row(list, 0).performClick();
        DetailIntoMoneyActivity income = follow(log, DetailIntoMoneyActivity.class);
        // The income detail shows the goods name given to move, the buyer's display name and the
        // amount.
        waitFor(() -> text(income, R.id.goodsname).equals("青花瓷瓶"));
        assertEquals(AccountApi.displayName(buyer), text(income, R.id.name));
        assertEquals("80.00", text(income, R.id.money));

        click(log, R.id.pay);
        // The row text is also awaited because, until the filtered reload answers, the list may
        // still hold the single income row.
        waitFor(() -> rows(log, R.id.lv_log) == 1
                && ((TextView) row(list, 0).findViewById(R.id.money_name)).getText().toString().equals("提现"));
        row(list, 0).performClick();
        DetailDrawMoneyActivity expense = follow(log, DetailDrawMoneyActivity.class);
        waitFor(() -> text(expense, R.id.money).equals("30.00"));
        // The withdrawal detail names the user themself.
        assertEquals(AccountApi.displayName(user), text(expense, R.id.name));
    }
}
