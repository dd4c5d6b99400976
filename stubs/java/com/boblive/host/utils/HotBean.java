// Stand-in for the live plug-in's host SDK (not served by any registry): a live room handed to the host
package com.boblive.host.utils;

import com.google.gson.Gson;

public class HotBean {

    public static String getJsonString(HotBean hotBean) {
        return new Gson().toJson(hotBean);
    }
}
