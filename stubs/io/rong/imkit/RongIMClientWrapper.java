// Stands in for the IM cloud's io.rong.imkit.RongIMClientWrapper. The cloud is kept in this
// process: a message sent to a chat room or a private conversation is stored in memory, handed out
// by getHistoryMessages and delivered, on a thread of its own as the SDK delivers it, to the
// listener set with RongIM.setOnReceiveMessageListener.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClientWrapper {

    private static final RongIMClientWrapper INSTANCE = new RongIMClientWrapper();

    /** Each conversation's messages, oldest first, under conversationKey. */
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private int lastMessageId;
    private String currentUserId;

    private RongIMClientWrapper() {
    }

    public static RongIMClientWrapper getInstance() {
        return INSTANCE;
    }

    void setCurrentUserId(String userId) {
        currentUserId = userId;
    }

    /**
     * A chat room is open to everyone, so joining always succeeds. Its history stays in memory
     * whole, so defMessageCount (how many of the latest messages to fetch on joining) changes
     * nothing.
     */
    public void joinChatRoom(String chatroomId, int defMessageCount,
            final RongIMClient.OperationCallback callback) {
        RongIM.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * Up to count messages of the conversation, newest first: the latest ones when oldestMessageId
     * is -1, else those sent before that message.
     */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId,
            int oldestMessageId, int count) {
        List<Message> history = new ArrayList<Message>();
        List<Message> messages = conversations.get(conversationKey(type, targetId));
        if (messages == null) {
            return history;
        }
        for (int i = messages.size() - 1; i >= 0 && history.size() < count; i--) {
            Message message = messages.get(i);
            if (oldestMessageId == -1 || message.getMessageId() < oldestMessageId) {
                history.add(message);
            }
        }
        return history;
    }

    /** Sends content as the connected user (see RongIM.connect) and returns the stored message. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        final Message message = new Message(++lastMessageId, type, targetId, currentUserId, content);
        String key = conversationKey(type, targetId);
        List<Message> messages = conversations.get(key);
        if (messages == null) {
            messages = new ArrayList<Message>();
            conversations.put(key, messages);
        }
        messages.add(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (RongIM.receiveMessageListener != null) {
                    RongIM.receiveMessageListener.onReceived(message, 0);
                }
            }
        }).start();
        return message;
    }

    /**
     * The connected user's private conversations, the latest message's first; each one's target
     * is the other user.
     */
    public List<Conversation> getConversationList() {
        String me = String.valueOf(currentUserId);
        TreeMap<Integer, Conversation> newestFirst = new TreeMap<Integer, Conversation>(Collections.reverseOrder());
        for (List<Message> messages : conversations.values()) {
            Message first = messages.get(0);
            String other = me.equals(first.getSenderUserId()) ? first.getTargetId()
                    : me.equals(first.getTargetId()) ? first.getSenderUserId() : null;
            if (first.getConversationType() == Conversation.ConversationType.PRIVATE && other != null) {
                newestFirst.put(messages.get(messages.size() - 1).getMessageId(),
                        new Conversation(Conversation.ConversationType.PRIVATE, other, null));
            }
        }
        return new ArrayList<Conversation>(newestFirst.values());
    }

    /** A chat room is one conversation for all; a private one belongs to its two users together. */
    private String conversationKey(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.PRIVATE) {
            String me = String.valueOf(currentUserId);
            return type + ":" + (me.compareTo(targetId) < 0 ? me + "," + targetId : targetId + "," + me);
        }
        return type + ":" + targetId;
    }
}
