// Stands in for the IM cloud's io.rong.imlib.RongIMClient: the callback types of connecting,
// joining a chat room and receiving messages. The in-process stand-in itself is
// io.rong.imkit.RongIM and io.rong.imkit.RongIMClientWrapper.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    /** Why a call failed. The in-process stand-in never fails, so it names no code. */
    public enum ErrorCode {
    }

    public interface ConnectCallback {

        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface OperationCallback {

        void onSuccess();

        void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {

        /** left: how many received messages are still to come (always 0 here). */
        boolean onReceived(Message message, int left);
    }
}
