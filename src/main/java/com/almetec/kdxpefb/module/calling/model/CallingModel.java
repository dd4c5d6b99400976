/*
 * Contract for a model that joins rooms, sends presents, exposes request parameters, and can be
 * cancelled or torn down.
 */
package com.almetec.kdxpefb.module.calling.model;

import com.almetec.kdxpefb.bean.Present;

import java.util.Map;

public interface CallingModel {
    void destroyModel();

    Map<String, Object> getParams();

    void joinRoom(String roomId, String useId);

    void sendPresent(Present present, String receiverId, String receiverName);

    void cancel();
}
