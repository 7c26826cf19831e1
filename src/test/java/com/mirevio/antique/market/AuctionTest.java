/*
 * Drives the two auction screens against the stub server: SevenAuctionActivity for sale mode "2"
 * and NowAuctionActivity otherwise. Bids are placed either through MarketApi.bid straight on the
 * store or by clicking the screen. The tests then compare what the screen shows with the auction
 * row, the bid list and the bidders' account rows. Users are switched with loggedInUser between
 * steps, so the same screen is clicked first as the seller and later as different bidders. Further
 * tests cover the price step, the deposit and terms gates before a first bid, the chat room, and
 * how an auction that has run out is settled.
 */
package com.mirevio.antique.market;

import static com.mirevio.antique.market.Market.id;
import static com.mirevio.antique.market.Market.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.AuctionTermsActivity;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.NowAuctionActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.UserAddMoneyStep1Activity;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.MarketApi;
import stubserver.OrderApi;
import stubserver.WalletApi;
import com.mirevio.antique.support.Stub;

/** The auction details, bidding on them, the instant auction's chat room, and the end of an auction. */
public class AuctionTest extends Stub {

    /** The auction's detail as the market grid opens it (by its sale mode); waits until it has loaded. */
    private static Activity open(JsonObject auction) {
        // Sale mode "2" picks the seven-day screen; any other value, such as "1", picks the
        // instant one.
        boolean seven = "2".equals(auction.get("salemode").getAsString());
        // The two screens read the cover under different extra keys, firstPic and fistPic, so the
        // key must follow the chosen class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), seven ? SevenAuctionActivity.class : NowAuctionActivity.class)
                .putExtra("gid", id(auction)).putExtra(seven ? "firstPic" : "fistPic", auction.getAsJsonArray("pics").get(0).getAsString());
        Activity screen = seven ? Robolectric.buildActivity(SevenAuctionActivity.class, intent).setup().get()
                : Robolectric.buildActivity(NowAuctionActivity.class, intent).setup().get();
        // Each screen has its own name view; waiting on it marks the detail as loaded.
        int name = seven ? R.id.tv_seven_name : R.id.tv_now_name;
        waitFor(() -> text(screen, name).equals(auction.get("name").getAsString()));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static Intent started(Activity screen, Class<?> next) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void bid(JsonObject user, JsonObject auction, String price) {
        // Bids through the stub API rather than the UI and fails at once unless the reply status
        // is "ok", so later asserts start from a known bid list.
        assertEquals("ok", MarketApi.bid(store(), uid(user), id(auction), price).get("status").getAsString());
    }

    private static JsonObject user(JsonObject user) {
        // Reads the user's current row from the store, where the frozen and available balances are
        // kept, rather than the object the test holds.
        return AccountApi.user(store(), uid(user));
    }

    @Test
    public void showsASevenDayAuctionWithItsBidsLikesAndCollects() {
        JsonObject seller = Market.seller();
        JsonObject auction = Market.auction(seller, "七天粉彩瓶", "2", "100.00");
        // Market.bidder gives the logged-in user 500.00 to bid with; the next loggedInUser call
        // makes the following bid come from another account.
        JsonObject first = Market.bidder(loggedInUser(), "500.00");
        bid(first, auction, "100.00");
        JsonObject second = Market.bidder(loggedInUser(), "500.00");
        bid(second, auction, "150.00");
        Activity screen = open(auction);
        // The shown price is the top bid, 150.00, not the 100.00 start.
        assertEquals("¥150.00", text(screen, R.id.tv_price));
        assertEquals("150.00", text(screen, R.id.tv_seven_prices));
        assertTrue(text(screen, R.id.tv_seven_deadlinetime).contains("天"));
        click(screen, R.id.rl_bid_info);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_bid_desc).getVisibility());
        ListView bids = screen.findViewById(R.id.lv_record);
        assertEquals(2, Market.count(bids));
        // Bid records come highest first: the second bidder's 150.00, then the first bidder's
        // 100.00.
        assertEquals(AccountApi.displayName(second), Market.text(bids, 0, R.id.tv_bid_name));
        assertEquals("150.00", Market.text(bids, 0, R.id.tv_bid_price));
        assertEquals("100.00", Market.text(bids, 1, R.id.tv_bid_price));

        click(screen, R.id.tv_zan);
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(screen, R.id.tv_zan));
        assertEquals(1, auction.get("praisecount").getAsInt());
        click(screen, R.id.tv_collection);
        waitFor(() -> "收藏成功!".equals(Market.dialogText()));
        assertEquals("已收藏", text(screen, R.id.tv_collection));
        click(screen, R.id.ll_user_auction);
        assertEquals(uid(seller), started(screen, BobyZhuRenActivity.class).getStringExtra("userId"));
    }

    @Test
    public void bidsOnASevenDayAuctionByThePriceStep() {
        JsonObject auction = Market.auction(Market.seller(), "七天出价瓷", "2", "100.00");
        JsonObject buyer = Market.bidder(loggedInUser(), "500.00");
        Activity screen = open(auction);
        click(screen, R.id.tv_add_price);
        // One press of the add button raises the offer from 100 by a step of 50 to 150.0; the
        // screen formats it with one decimal while the server keeps two.
        assertEquals("150.0", text(screen, R.id.tv_seven_prices));
        assertEquals("150.0", text(screen, R.id.tv_price));
        click(screen, R.id.tv_sub_price);
        click(screen, R.id.tv_sub_price);
        click(screen, R.id.tv_sub_price);
        // The presses take the offer from 150 to 100, then to 50; the third would reach 0 and is
        // refused with a toast, leaving 50.0.
        assertEquals("出价不能为负数", ShadowToast.getTextOfLatestToast());
        assertEquals("50.0", text(screen, R.id.tv_seven_prices));
        click(screen, R.id.tv_add_price);
        // Two more presses bring the offer back to 150.0 before bidding.
        click(screen, R.id.tv_add_price);

        click(screen, R.id.tv_buy);
        waitFor(() -> "出价成功".equals(Market.dialogText()));
        ListView bids = screen.findViewById(R.id.lv_record);
        waitFor(() -> Market.count(bids) == 1);
        assertEquals(AccountApi.displayName(buyer), Market.text(bids, 0, R.id.tv_bid_name));
        assertEquals("150.00", Market.text(bids, 0, R.id.tv_bid_price));
        assertEquals("150.00", auction.get("price").getAsString());
        // Out of 500.00 the bid freezes 200.00, leaving 300.00 available; the frozen sum is
        // asserted as 200.00, not the 150.00 bid.
        assertEquals("200.00", user(buyer).get("frozenfee").getAsString());
        assertEquals("300.00", user(buyer).get("availfee").getAsString());
    }

    @Test
    public void answersEveryReplyOfABidOnAnInstantAuction() {
        JsonObject seller = loggedInUser();
        JsonObject auction = Market.auction(seller, "即时拒绝铜镜", "1", "100.00");
        Activity screen = open(auction);
        assertEquals("100.00", text(screen, R.id.tv_now_prices));
        click(screen, R.id.btn_buy);
        // The seller cannot bid on their own auction.
        waitFor(() -> "您不能拍自己的商品".equals(Market.dialogText()));

        // This user has readclause set but holds no money, so the deposit dialog stops them
        // instead of the terms page.
        loggedInUser().addProperty("readclause", "1");
        click(screen, R.id.btn_buy);
        waitFor(() -> Market.dialogText().startsWith("参与竞拍须冻结200元保证金"));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buy).performClick();
        Intent recharge = started(screen, UserAddMoneyStep1Activity.class);
        assertEquals(id(auction), recharge.getStringExtra("angoodsid"));
        // The recharge screen gets the auction id and the current price, formatted with one
        // decimal.
        assertEquals("100.0", recharge.getStringExtra("oprice"));

        JsonObject rich = Market.bidder(loggedInUser(), "500.00");
        click(screen, R.id.btn_buy);
        waitFor(() -> "出价成功".equals(Market.dialogText()));
        ListView bids = screen.findViewById(R.id.lv_record);
        waitFor(() -> Market.count(bids) == 1);
        assertEquals(AccountApi.displayName(rich), Market.text(bids, 0, R.id.tv_bid_name));
        click(screen, R.id.btn_buy);
        // Clicking again while holding the top bid brings a dialog, not a second bid.
        waitFor(() -> "您的出价已经是最高价".equals(Market.dialogText()));

        Market.bidder(loggedInUser(), "500.00");
        click(screen, R.id.btn_buy);
        // A new bidder at the unchanged offer is refused with a toast giving the minimum, 150.00,
        // one step above the current 100.00 price.
        waitFor(() -> "出价不能低于150.00".equals(ShadowToast.getTextOfLatestToast()));
        // One step up brings the offer to 150, and the bid goes through as the second record.
        click(screen, R.id.tv_add_price);
        click(screen, R.id.btn_buy);
        waitFor(() -> Market.count(bids) == 2);
        assertEquals("150.00", auction.get("price").getAsString());
        // Being outbid leaves exactly one message row for the first bidder.
        assertEquals(1, store().find(AccountApi.MESSAGES, m -> m.get("uid").getAsString().equals(uid(rich))).size());
    }

    @Test
    public void anInstantAuctionEndingAfterADayShowsAllItsHoursLeft() {
        JsonObject auction = Market.auction(Market.seller(), "即时长时玉璧", "1", "100.00");
        // Deadlines count seconds, so this one ends 30 hours from now.
        auction.addProperty("deadline", Market.now() + 30 * 3600);
        Activity screen = open(auction);
        // A little time passes before the screen reads the deadline, so fewer than 30 full hours
        // remain and 29 is shown; hours above 24 are not folded into days.
        assertTrue(text(screen, R.id.tv_now_deadline).startsWith("29 小时"));
    }

    /** The terms page's address comes from get_common (AccountApi). */
    @Test
    public void theTermsAreShownBeforeTheFirstBid() {
        JsonObject auction = Market.auction(Market.seller(), "即时条款笔洗", "1", "100.00");
        JsonObject newcomer = loggedInUser();
        // Gives the newcomer 500.00 through the wallet, so only the unread terms stand between
        // them and bidding.
        WalletApi.move(store(), uid(newcomer), "500.00", "1", "余额充值", null, null);
        Activity screen = open(auction);
        click(screen, R.id.btn_buy);
        // The launch comes after a server round trip, so the test polls for it before checking.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Opening the terms also records on the server that this user has read them.
        assertEquals("1", user(newcomer).get("readclause").getAsString());
        Intent terms = started(screen, AuctionTermsActivity.class);
        assertEquals(SERVER.url() + "/api/common_info.php?request=1", terms.getStringExtra("content"));
        AuctionTermsActivity page = Robolectric.buildActivity(AuctionTermsActivity.class, terms).setup().get();
        // The terms page loads exactly the URL it was handed.
        assertEquals(terms.getStringExtra("content"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        click(page, R.id.btn_next);
        // The next button closes the terms page.
        assertTrue(page.isFinishing());

        click(screen, R.id.btn_buy);
        // With the terms marked read, the same button now places the bid.
        waitFor(() -> "出价成功".equals(Market.dialogText()));
    }

    @Test
    public void showsTheInstantAuctionsChatRoom() {
        JsonObject auction = Market.auction(Market.seller(), "即时聊天玉", "1", "100.00");
        JsonObject talker = loggedInUser();
        talker.addProperty("account", "聊客");
        boolean[] connected = new boolean[1];
        // Connects the talker to the chat service first; the one-element array lets the callback
        // set a flag that the lambda below can read.
        RongIM.connect(talker.get("token").getAsString(), new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                connected[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        waitFor(() -> connected[0]);
        // The chat room id is the auction id with an "a_" prefix.
        RongIMClientWrapper.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, "a_" + id(auction),
                TextMessage.obtain("这件东西真漂亮"));

        loggedInUser();
        Activity screen = open(auction);
        // A different user opening the instant screen sees the room's message, with the sender's
        // account name, in the input field.
        waitFor(() -> text(screen, R.id.et_sendmessage).equals("   聊客说:这件东西真漂亮"));
        click(screen, R.id.btn_send);
        // Sending opens the same chat room rather than a private chat.
        assertEquals(Conversation.ConversationType.CHATROOM, RongIM.startedConversation.getConversationType());
        assertEquals("a_" + id(auction), RongIM.startedConversation.getTargetId());
    }

    @Test
    public void anEndedAuctionGoesToTheTopBidderWithAnOrder() {
        JsonObject seller = Market.seller();
        JsonObject auction = Market.auction(seller, "结拍古钱", "2", "100.00");
        // A second auction from the same seller that gets no bids, so the two endings can be
        // compared.
        JsonObject unsold = Market.auction(seller, "流拍古钱", "2", "100.00");
        JsonObject loser = Market.bidder(loggedInUser(), "500.00");
        bid(loser, auction, "100.00");
        JsonObject winner = Market.bidder(loggedInUser(), "500.00");
        bid(winner, auction, "150.00");
        JsonObject address = new JsonObject();
        address.addProperty("uid", uid(winner));
        address.addProperty("name", "王五");
        address.addProperty("mobile", "13912345678");
        address.addProperty("address", "北京市东城区");
        address.addProperty("type", "1");
        // The winner's address row; the order must copy its name.
        store().insert(WalletApi.ADDRESSES, address);
        auction.addProperty("deadline", Market.now() - 1);
        // Both deadlines are one second in the past.
        unsold.addProperty("deadline", Market.now() - 1);

        Activity screen = open(auction);
        // The deadline label shows the time-is-up text, and buying is refused with a dialog.
        assertEquals("时间到", text(screen, R.id.tv_seven_deadlinetime));
        click(screen, R.id.tv_buy);
        assertEquals("拍卖时间已经到，没法拍卖", Market.dialogText());
        // A direct bid after the end is also refused, with a status other than ok.
        assertEquals("011", MarketApi.bid(store(), uid(loser), id(auction), "300.00").get("status").getAsString());

        assertEquals("2", auction.get("status").getAsString());
        // The auction with bids and the one without end in different statuses.
        assertEquals("3", unsold.get("status").getAsString());
        // The settled auction points to its order through orderid.
        JsonObject order = store().get(OrderApi.ORDERS, auction.get("orderid").getAsString());
        assertEquals(uid(winner), order.get("buyer").getAsString());
        assertEquals(uid(seller), order.get("seller").getAsString());
        assertEquals("2", order.get("gtype").getAsString());
        // The order price is asserted as 160.00, above the 150.00 winning bid.
        assertEquals("160.00", order.get("price").getAsString());
        assertEquals("6", order.get("status").getAsString());
        assertEquals("王五", order.get("name").getAsString());
        for (JsonObject bidder : new JsonObject[] {loser, winner}) {
            // Every bidder's freeze is released, leaving 500.00 available, the winner's included.
            assertEquals("0.00", user(bidder).get("frozenfee").getAsString());
            assertEquals("500.00", user(bidder).get("availfee").getAsString());
        }
        // The winner gets a message whose title names the good.
        assertNotNull(store().first(AccountApi.MESSAGES, m -> m.get("uid").getAsString().equals(uid(winner))
                && m.get("title").getAsString().contains("结拍古钱")));
    }
}
