package com.almetec.kdxpefb.module.calling.model;

/**
 * Room lifecycle actions: enter a room, start, stop and release.
 */
public interface  CallingActions {
    public void enterRoom(String roomId, String useId);

    void stop();

    void start();
    
    void release();
}
