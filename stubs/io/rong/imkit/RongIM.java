// Stands in for the IM cloud's io.rong.imkit.RongIM, the cloud with its own chat screens. Here the
// cloud lives in this process (RongIMClientWrapper) and has no screens: the conversation list opens
// the app's own ConversationListActivity; a private chat or a chat room, which the app has no screen
// for, is only recorded in startedConversation.
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    /** The private chat or chat room last opened; a private chat's title, when none was given, is
     *  the other user's name from the UserInfoProvider. */
    public static Conversation startedConversation;

    static RongIMClient.OnReceiveMessageListener receiveMessageListener;

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();

    public interface UserInfoProvider {

        UserInfo getUserInfo(String userId);
    }

    private RongIM() {
    }

    /** Nothing to set up: the cloud lives in this process. */
    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * A token names its user: the user id is the token's text before its first ':' (the whole
     * token when it has none). An empty token is refused.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                int end = token.indexOf(':');
                String userId = end == -1 ? token : token.substring(0, end);
                RongIMClientWrapper.getInstance().setCurrentUserId(userId);
                callback.onSuccess(userId);
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public RongIMClientWrapper getRongIMClient() {
        return RongIMClientWrapper.getInstance();
    }

    public void startConversationList(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".ConversationListActivity");
        context.startActivity(intent);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId,
            String title) {
        Conversation conversation = new Conversation(type, targetId, title);
        startedConversation = conversation;
        if (type == Conversation.ConversationType.PRIVATE && title == null) {
            nameConversation(conversation, null);
        }
    }

    /**
     * Titles a private conversation with the other user's name: at once from the cache, else from
     * the UserInfoProvider asked off the main thread, then runs named (when given) on the main thread.
     */
    public static void nameConversation(final Conversation conversation, final Runnable named) {
        UserInfo cached = userInfoCache.get(conversation.getTargetId());
        if (cached != null) {
            conversation.setConversationTitle(cached.getName());
            return;
        }
        final UserInfoProvider provider = userInfoProvider;
        if (provider == null) {
            return;
        }
        // Providers look users up over the network, so they are asked off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserInfo userInfo = provider.getUserInfo(conversation.getTargetId());
                if (userInfo == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cacheUserInfo) {
                            userInfoCache.put(conversation.getTargetId(), userInfo);
                        }
                        conversation.setConversationTitle(userInfo.getName());
                        if (named != null) {
                            named.run();
                        }
                    }
                });
            }
        }).start();
    }

    /** Runs r on the main thread, after the caller returns. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
