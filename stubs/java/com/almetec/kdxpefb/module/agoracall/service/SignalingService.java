// Stand-in for the app's signaling-service wrapper (its vendor SDK and service can't be had): records what is sent
package com.almetec.kdxpefb.module.agoracall.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * In this stub each method only appends its name and arguments to sent, in call order, and nothing
 * is sent out of the process.
 */
public class SignalingService {

    public static final SignalingService instance = new SignalingService();

    /** Everything sent, as [method name, arguments...]. */
    public final List<List<Object>> sent = new ArrayList<>();

    public void channelInviteUser2(String channel, String account, String extra) {
        sent.add(Arrays.<Object>asList("channelInviteUser2", channel, account, extra));
    }

    public void channelInviteAccept(String channel, String account, int uid, String extra) {
        sent.add(Arrays.<Object>asList("channelInviteAccept", channel, account, uid, extra));
    }

    public void channelInviteRefuse(String channel, String account, int uid, String extra) {
        sent.add(Arrays.<Object>asList("channelInviteRefuse", channel, account, uid, extra));
    }

    public void channelInviteEnd(String channel, String account, int uid) {
        sent.add(Arrays.<Object>asList("channelInviteEnd", channel, account, uid));
    }

    public void messageInstantSend(String account, int uid, String msg, String msgId) {
        sent.add(Arrays.<Object>asList("messageInstantSend", account, uid, msg, msgId));
    }
}
