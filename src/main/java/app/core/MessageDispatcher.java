/*
 * Fans one IM message out to every Handler that ImManager lists, through one shared instance;
 * delivery is queued, so each handler sees it later on its own thread.
 */
package app.core;

import android.os.Handler;

import com.almetec.kdxpefb.utils.ImManager;

import io.rong.imlib.model.Message;

/** Hands an IM message to every event handler registered with ImManager. */
public class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    /** Each handler gets an android.os.Message with the given what and obj = message. */
    public void dispatch(Message message, int what) {
        for (Handler handler : ImManager.instance.handlers()) {
            // A fresh Message is made for each handler, because one Message can sit in only one
            // queue at a time.
            handler.sendMessage(handler.obtainMessage(what, message));
        }
    }
}
