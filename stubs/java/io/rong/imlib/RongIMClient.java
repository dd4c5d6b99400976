// Stand-in for the IM client SDK (its cloud service can't be had): chat rooms are joined and left at once;
// message types need no registering here
package io.rong.imlib;

import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public void joinChatRoom(String roomId, int messageCount, OperationCallback callback) {
        // Succeeds at once whatever the room or count, where the SDK may report an error.
        callback.onSuccess();
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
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
