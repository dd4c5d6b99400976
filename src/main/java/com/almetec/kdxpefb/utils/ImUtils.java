/*
 * Wraps the IM kit for one-to-one conversations: saving one, sending a text whose extra carries
 * app data, setting its state, and announcing its last message again to the app's handlers through
 * MessageDispatcher under a fixed what value. Every call is a static pass-through that keeps no
 * state of its own.
 */
package com.almetec.kdxpefb.utils;

import app.core.MessageDispatcher;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

/** Private conversations through the IM client. */
public class ImUtils {

    /** The what of the message refreshConversation hands to the IM event handlers. */
    public static final int WHAT_CONVERSATION_REFRESHED = -111;

    public static void saveConversation(String targetId, String title, boolean a, boolean b, String dateId) {
        RongIM.getInstance().saveConversation(targetId, title);
    }

    /** Sends text with extra to targetId; callback is used when it is an ISendMessageCallback. */
    public static void sendTextMessage(String text, String targetId, String extra, Object callback, int type) {
        TextMessage content = TextMessage.obtain(text);
        // The extra travels in the message content beside the text, so the receiver can read it
        // without parsing the text.
        content.setExtra(extra);
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
        // A callback that is not an ISendMessageCallback is dropped and the message goes out with
        // none, so that caller hears nothing about the outcome.
        RongIM.getInstance().sendMessage(message, null, null,
                callback instanceof IRongCallback.ISendMessageCallback ? (IRongCallback.ISendMessageCallback) callback : null);
    }

    public static void setConversationState(String targetId, int state) {
        RongIM.getInstance().setConversationState(targetId, state);
    }

    /**
     * Tells the IM event handlers that the conversation changed: its latest message goes out with
     * what WHAT_CONVERSATION_REFRESHED. Nothing when it has no message.
     */
    public static void refreshConversation(String targetId) {
        List<Message> messages = RongIM.getInstance().getMessages(Conversation.ConversationType.PRIVATE, targetId);
        if (!messages.isEmpty()) {
            // The last element of the list is the one dispatched: with three messages, the one at
            // index 2 goes out.
            MessageDispatcher.getInstance().dispatch(messages.get(messages.size() - 1), WHAT_CONVERSATION_REFRESHED);
        }
    }
}
