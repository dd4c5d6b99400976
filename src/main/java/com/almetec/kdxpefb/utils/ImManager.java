/*
 * Holds the process-wide IM state in a one-constant enum: the handlers that IM events are fanned
 * out to, and the id of the chat room joined last, so the room can be left without the caller
 * keeping its id. Registering a message type and joining or leaving a room pass straight through
 * to RongIMClient.
 */
package com.almetec.kdxpefb.utils;

import android.os.Handler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's side of the IM client: message types, the plug-in's event handlers and the chat room. */
public enum ImManager {
    instance;

    /**
     * Copy-on-write, so handlers can be added or removed while another thread walks the list
     * without a ConcurrentModificationException.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private String chatRoomId;

    public void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public void addEventHandler(Handler handler) {
        // A handler that is already present is not added again, so it gets each event once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeEventHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Returns the live list, not a copy, so removals made through it change who gets events.
     */
    public List<Handler> handlers() {
        return handlers;
    }

    public void joinChatRoom(String roomId, int messageCount, RongIMClient.OperationCallback callback) {
        // Stored before the call, so a second join overwrites the first and quitChatRoom then
        // leaves only the newer room.
        chatRoomId = roomId;
        RongIMClient.getInstance().joinChatRoom(roomId, messageCount, callback);
    }

    /** Leaves the chat room last joined. */
    public void quitChatRoom(RongIMClient.OperationCallback callback) {
        // With no room joined, chatRoomId is null and is passed on as it is.
        RongIMClient.getInstance().quitChatRoom(chatRoomId, callback);
        chatRoomId = null;
    }
}
