package com.almetec.kdxpefb.module.calling.model;

/**
 * Group greeting actions: log a greeting, fetch the background and phrases, fetch a new batch of
 * anchors, and release.
 */
public interface  CallingActions {
    public void addGreetLog(String anchorRyIds, String sendContent);

    void fetchBackPic();

    void fetchNewBatch();
    
    void release();
}
