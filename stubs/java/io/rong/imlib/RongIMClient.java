// Stand-in for the IM client SDK (its cloud service can't be had): message types and chat rooms, in memory
package io.rong.imlib;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    /** Registered message types and the chat room joined (null when none). */
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private String chatRoomId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type);
    }

    public void joinChatRoom(String roomId, int messageCount, OperationCallback callback) {
        chatRoomId = roomId;
        callback.onSuccess();
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        chatRoomId = null;
        callback.onSuccess();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        UNKNOWN
    }
}
