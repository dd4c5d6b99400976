// Stand-in for the live plug-in's host SDK (not served by any registry): builds handler messages
package com.boblive.host.utils.common;

import android.os.Message;

public class MessageUtils {

    public static Message getMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message getMessage(int what, Object obj) {
        Message msg = getMessage(what);
        msg.obj = obj;
        return msg;
    }

    public static Message getMessage(int what, int arg1, int arg2) {
        Message msg = getMessage(what);
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }
}
