// Stand-in for the IM client SDK (its cloud service can't be had): messages kept in memory; the calls whose
// state nothing reads back (saved conversations, their states, the connection, the current user) do nothing
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private final Map<String, List<Message>> messages = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId,
                                  String title, Bundle bundle) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public synchronized void sendMessage(Message message, String pushContent, String pushData,
                                         IRongCallback.ISendMessageCallback callback) {
        // The message is stored, then onAttached and onSuccess run at once on the caller's thread
        // and onError is never called, whereas the SDK reports success only after the server
        // answers.
        store(message);
        if (callback != null) {
            callback.onAttached(message);
            callback.onSuccess(message);
        }
    }

    public synchronized Message insertMessage(Conversation.ConversationType type, String targetId,
                                              String senderId, MessageContent content) {
        return store(Message.obtain(targetId, type, content));
    }

    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(targetId);
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    private Message store(Message message) {
        List<Message> list = messages.get(message.getTargetId());
        if (list == null) {
            list = new ArrayList<>();
            messages.put(message.getTargetId(), list);
        }
        list.add(message);
        return message;
    }

    public void saveConversation(String targetId, String title) {
    }

    public void setConversationState(String targetId, int state) {
    }

    public void disconnect() {
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }
}
