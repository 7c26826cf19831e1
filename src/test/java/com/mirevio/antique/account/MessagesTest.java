/*
 * Checks the unread markers and the two lists reached from the title bar's popup menu. These are a
 * site message stored on the stub server, and chat messages sent through the RongIM client. Each
 * test logs a user in, starts a screen, and then waits until an asynchronous load has changed the
 * views. openMenu and row are shared helpers: one opens the popup and checks it, the other lays
 * out a ListView and reads its first row. connect logs the chat client in as a given user before
 * messages are sent in that user's name.
 */
package com.mirevio.antique.account;

import static com.mirevio.antique.account.Screens.click;
import static com.mirevio.antique.account.Screens.open;
import static com.mirevio.antique.account.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirevio.antique.ConversationListActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserMessageActivity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserinfoActivity;
import com.mirevio.antique.global.GlobalParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountApi;
import stubserver.Store;
import com.mirevio.antique.support.Stub;

/** The top-right menu with its unread dots, the messages list and the chat list. */
public class MessagesTest extends Stub {

    /**
     * Clicks the title bar's right icon, then takes the popup window the application showed last.
     * The assertion fails the test at once if no menu appeared.
     */
    static PopupWindow openMenu(android.app.Activity screen) {
        click(screen, R.id.rl1_iv_right);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The text of the list's first row's view. */
    static String row(ListView list, int id) {
        // The list has no child views until Robolectric lays them out from the adapter, so
        // getChildAt(0) needs this. It runs on every call, so a read after a click sees the
        // adapter's newer state.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void unreadDot_andTheMessagesListMarksRead() {
        JsonObject user = loggedInUser();
        JsonObject message = AccountApi.addMessage(store(), Store.text(user, "id"), "您的宝贝已发货");
        UsercenterActivity centre = start(UsercenterActivity.class);
        // The dot becomes visible only after the user centre has fetched the count of unread
        // messages for the logged-in user.
        waitFor(() -> centre.findViewById(R.id.iv_center_have_message).getVisibility() == View.VISIBLE);

        openMenu(centre).getContentView().findViewById(R.id.tv_info).performClick();
        UserMessageActivity messages = open(centre, UserMessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The message added at the start is the only one, so row 0 is that message and it shows as
        // unread.
        assertEquals("您的宝贝已发货", row(list, R.id.message_title));
        assertEquals("未读", row(list, R.id.message_isread));
        shadowOf(list).performItemClick(0);
        // Tapping the row marks the message read, and the screen updates it asynchronously, so the
        // row is read again until it says read.
        waitFor(() -> "已读".equals(row(list, R.id.message_isread)));
        assertEquals("1", Store.text(message, "isread"));
        // Asks the server directly, signing uid and source into the vcode. After the one message
        // was read, the unread count for source 2 is 0.
        assertEquals("0", Screens.postSigned("user_msgcount", "uid", Store.text(user, "id"), "source", "2").get("count").getAsString());
    }

    @Test
    public void chatMessageDot_andTheChatList() {
        loggedInUser();
        UserinfoActivity info = start(UserinfoActivity.class);
        View dot = info.findViewById(R.id.iv_center_have_message);
        assertEquals(View.GONE, dot.getVisibility());
        // A chat message arriving while the account screen is open must turn on both the screen's
        // dot and the global flag.
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.CHATROOM, "lobby",
                TextMessage.obtain("在吗"));
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertTrue(GlobalParams.ISHAVEMESSAGE);

        View menu = openMenu(info).getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.iv_have_message).getVisibility());
        menu.findViewById(R.id.tv_chat).performClick(); // the chat stand-in's startConversationList
        ConversationListActivity chats = open(info, ConversationListActivity.class);
        // Opening the chat list clears the unread state. Both the account screen's dot and the
        // popup's dot are hidden again.
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.iv_have_message).getVisibility());
        click(chats, R.id.tv_back);
        assertTrue(chats.isFinishing());
    }

    @Test
    public void theChatListNamesWhoWroteNewestFirst_andATapOpensTheChat() {
        String me = Store.text(loggedInUser(), "id");
        String[] names = {"老张", "小李"}, ids = new String[2];
        for (int i = 0; i < 2; i++) {
            JsonObject sender = Screens.newUser();
            sender.addProperty("account", names[i]);
            // The sender's id is passed where connect takes a token. Each message is then sent as
            // that sender to the logged-in user. 老张 sends first and 小李 second.
            connect(ids[i] = Store.text(sender, "id"));
            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, me,
                    TextMessage.obtain("这件还在吗"));
        }
        connect(me); // as the login screen does
        RongIM.setUserInfoProvider(null, false); // as in a fresh process: no screen has set one yet
        UsercenterActivity centre = start(UsercenterActivity.class);
        openMenu(centre).getContentView().findViewById(R.id.tv_chat).performClick();
        ListView list = open(centre, ConversationListActivity.class).findViewById(android.R.id.list);
        // Newest first puts 小李, who sent second, at index 0. Row 0 is read through row(), which
        // can work because findViewById on a view returns the view itself when the id matches. Row
        // 1 is cast straight to TextView, so each row is the text view.
        waitFor(() -> "小李".equals(row(list, android.R.id.text1))
                && "老张".equals(((TextView) list.getChildAt(1)).getText().toString()));
        shadowOf(list).performItemClick(1);
        // Row 1 is 老张's conversation, so the opened chat must target ids[0] and carry that name as
        // its title.
        assertEquals(ids[0], RongIM.startedConversation.getTargetId());
        assertEquals("老张", RongIM.startedConversation.getConversationTitle());
    }

    private static void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The condition holds from the start. This call only gives waitFor its first pass after
        // connecting, because the callback above reports nothing.
        waitFor(() -> true);
    }
}
