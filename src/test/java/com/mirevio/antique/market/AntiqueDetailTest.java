/*
 * Checks the good detail screen against the stub server: what it shows for a picture good and for
 * a video good, liking and collecting, the checks in front of buying, chatting with the seller,
 * and sharing. Goods and sellers come from Market. Each screen is opened with the same goodId and
 * firstPic extras the market grid sends. Seller and buyer cases are set up by logging in another
 * user with loggedInUser and reopening or re-clicking a screen. Launched activities are read one
 * at a time off the screen's started-activity queue.
 */
package com.mirevio.antique.market;

import static com.mirevio.antique.market.Market.id;
import static com.mirevio.antique.market.Market.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.BobyZhuRenActivity;
import com.mirevio.antique.OrderActivity;
import com.mirevio.antique.PlayVideoActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserloginActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MarketApi;
import com.mirevio.antique.support.Stub;

/** A good's detail: pictures or video, its seller, likes and collections, buying, chatting and sharing. */
public class AntiqueDetailTest extends Stub {

    /** The detail as the market grid opens it; waits until it has loaded. */
    private static AntiqueDetailInfoActivity open(JsonObject good) {
        // The cover is the first entry of the good's pics array.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntiqueDetailInfoActivity.class)
                .putExtra("goodId", id(good)).putExtra("firstPic", good.getAsJsonArray("pics").get(0).getAsString());
        AntiqueDetailInfoActivity screen = Robolectric.buildActivity(AntiqueDetailInfoActivity.class, intent).setup().get();
        // Polls until the name view holds the good's name, which marks the detail as loaded; the
        // missing-good case in the buy test skips this wait because that good never loads.
        waitFor(() -> text(screen, R.id.tv_antique_name).equals(good.get("name").getAsString()));
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity screen, Class<?> next) {
        // Takes the oldest launch not yet read, so each call checks the next activity the screen
        // started, and fails if that launch went to another class.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsTheGoodWithItsPicturesVideoAndSeller() {
        JsonObject seller = Market.seller();
        seller.addProperty("account", "老张古玩");
        JsonObject good = Market.good(seller, "详情和田玉", "1200.00", "11", "1",
                Market.picture(), Market.picture(), Market.picture());
        AntiqueDetailInfoActivity screen = open(good);
        // The price is shown with a ¥ prefix and the delivery fee under its own label.
        assertEquals("¥1200.00", text(screen, R.id.tv_price));
        assertEquals("运费：¥10.00", text(screen, R.id.tv_deliverfee));
        assertEquals("详情和田玉，品相完好", text(screen, R.id.tv_desc));
        assertEquals("0", text(screen, R.id.tv_zan));
        assertEquals("老张古玩", text(screen, R.id.tv_bady_zhuren));
        // There is one page indicator per picture, so three pictures give three dots.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.point_group)).getChildCount());
        // The description block stays hidden until the more row is clicked.
        screen.findViewById(R.id.rl_desc_more).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_antique_desc).getVisibility());
        screen.findViewById(R.id.ll_user_antique_info).performClick();
        assertEquals(uid(seller), started(screen, BobyZhuRenActivity.class).getStringExtra("userId"));

        JsonObject filmed = Market.good(seller, "详情紫檀视频", "800.00", "21", "1");
        // A good with a video URL shows the video frame and hides the picture frame.
        filmed.addProperty("video", SERVER.url() + "/files/v1.mp4");
        screen = open(filmed);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fr_video).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fr_pic).getVisibility());
        screen.findViewById(R.id.iv_show_video).performClick();
        Intent video = started(screen, PlayVideoActivity.class);
        String cover = filmed.getAsJsonArray("pics").get(0).getAsString();
        assertEquals(SERVER.url() + "/files/v1.mp4", video.getStringExtra("path"));
        // The cover picture is passed both as the share URL and as the picture.
        assertEquals(cover, video.getStringExtra("shareurl"));
        assertEquals(cover, video.getStringExtra("pic"));
        // Sharing from the player reuses the cover as the image.
        Robolectric.buildActivity(PlayVideoActivity.class, video).setup().get().findViewById(R.id.tv_share).performClick();
        assertEquals(cover, OnekeyShare.lastShare.get("imageUrl"));
    }

    @Test
    public void showsAFourDigitLikeCount() {
        JsonObject good = Market.good(Market.seller(), "详情千赞瓶", "900.00", "31", "1");
        good.addProperty("praisecount", 1000);
        // A count of 1000 is shown in full, not shortened.
        assertEquals("1000", text(open(good), R.id.tv_zan));
    }

    @Test
    public void likesAndCollectsAGoodOnce() {
        JsonObject seller = loggedInUser();
        JsonObject good = Market.good(seller, "详情收藏佩", "300.00", "12", "1");
        AntiqueDetailInfoActivity screen = open(good);
        // The seller is the logged-in user here, so collecting is refused with a toast.
        screen.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "不能收藏自己的宝贝".equals(ShadowToast.getTextOfLatestToast()));

        // Logging in a new user and reopening the screen makes the same good someone else's.
        JsonObject buyer = loggedInUser();
        screen = open(good);
        screen.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(screen, R.id.tv_zan));
        // The like is written to the server row as well as to the label.
        assertEquals(1, good.get("praisecount").getAsInt());
        screen.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // The second like is refused and the server count stays at 1.
        assertEquals(1, good.get("praisecount").getAsInt());

        screen.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "收藏成功!".equals(Market.dialogText()));
        assertEquals("已收藏", text(screen, R.id.tv_collection));
        JsonObject collection = store().first(MarketApi.COLLECTIONS,
                c -> uid(buyer).equals(c.get("uid").getAsString()) && id(good).equals(c.get("gid").getAsString()));
        // The collection row links the buyer's uid to the good's gid; otype is asserted as "1".
        assertEquals("1", collection.get("otype").getAsString());

        AntiqueDetailInfoActivity again = open(good);
        // A fresh screen picks up the collected state after loading, so the test polls for the
        // label.
        waitFor(() -> "已收藏".equals(text(again, R.id.tv_collection)));
        again.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "您已经取消收藏!".equals(Market.dialogText()));
        assertEquals("收藏", text(again, R.id.tv_collection));
        // Cancelling deletes the collection row by its id rather than flagging it.
        assertNull(store().get(MarketApi.COLLECTIONS, collection.get("id").getAsInt()));
    }

    @Test
    public void buysAfterTheLoginLoadingAndOwnGoodsChecks() {
        JsonObject good = Market.good(Market.seller(), "详情购买盘", "1200.00", "31", "1");
        AntiqueDetailInfoActivity screen = open(good);
        screen.findViewById(R.id.tv_buy).performClick();
        // With no user logged in, buying leads to the login screen.
        started(screen, UserloginActivity.class);

        JsonObject seller = loggedInUser();
        AntiqueDetailInfoActivity own = open(Market.good(seller, "详情自己的", "50.00", "31", "1"));
        own.findViewById(R.id.tv_buy).performClick();
        // A seller trying to buy their own good gets a dialog.
        assertEquals("您不能购买自己的商品", Market.dialogText());

        // No good exists behind this id, so the detail never loads and buying only shows the
        // still-loading toast.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), AntiqueDetailInfoActivity.class).putExtra("goodId", "999999");
        AntiqueDetailInfoActivity gone = Robolectric.buildActivity(AntiqueDetailInfoActivity.class, missing).setup().get();
        gone.findViewById(R.id.tv_buy).performClick();
        assertEquals("宝贝正在加载中，请稍候重试", ShadowToast.getTextOfLatestToast());

        // Back on the first screen with a buyer logged in, buying opens the order screen with the
        // good's id, price, fee and cover.
        loggedInUser();
        screen.findViewById(R.id.tv_buy).performClick();
        Intent order = started(screen, OrderActivity.class);
        assertEquals(id(good), order.getStringExtra("goodId"));
        assertEquals("1200.00", order.getStringExtra("price"));
        assertEquals("10.00", order.getStringExtra("deliverfee"));
        assertEquals(good.getAsJsonArray("pics").get(0).getAsString(), order.getStringExtra("firstPic"));
    }

    @Test
    public void chatsWithTheSellerAndShares() {
        JsonObject seller = loggedInUser();
        JsonObject good = Market.good(seller, "详情聊天壶", "700.00", "31", "1");
        AntiqueDetailInfoActivity screen = open(good);
        screen.findViewById(R.id.tv_customer_services).performClick();
        // Chatting with yourself is refused before any conversation starts.
        assertEquals("您不能和自己聊天", ShadowToast.getTextOfLatestToast());

        loggedInUser();
        screen.findViewById(R.id.tv_customer_services).performClick();
        // Another user starts a private conversation whose target is the seller's uid.
        assertEquals(Conversation.ConversationType.PRIVATE, RongIM.startedConversation.getConversationType());
        assertEquals(uid(seller), RongIM.startedConversation.getTargetId());
        // The title is filled in with the seller's mobile only after a wait, so the test polls for
        // it.
        waitFor(() -> seller.get("mobile").getAsString().equals(RongIM.startedConversation.getConversationTitle()));

        screen.findViewById(R.id.tv_share).performClick();
        String cover = good.getAsJsonArray("pics").get(0).getAsString();
        // Sharing a good uses the cover as both image and link, and the text begins with the
        // good's name.
        assertEquals(cover, OnekeyShare.lastShare.get("imageUrl"));
        assertEquals(cover, OnekeyShare.lastShare.get("url"));
        assertTrue(((String) OnekeyShare.lastShare.get("text")).startsWith("详情聊天壶"));
    }
}
