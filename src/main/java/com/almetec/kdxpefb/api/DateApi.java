/*
 * Builds the server requests of the date screens through a shared instance and static builders.
 * request sends at once; the static methods return an unsent HttpRequest, so the caller picks the
 * callback and can add parameters before executing it.
 */
package com.almetec.kdxpefb.api;

import frame.base.FrameActivity;
import frame.net.HttpRequest;

/** Requests of the date screens. Each answer goes to the callback given to execute as it came. */
public class DateApi {
    private static final DateApi INSTANCE = new DateApi();

    public static DateApi getInstance() {
        return INSTANCE;
    }

    /** The user's balance (user/getBalance.do); the answer reaches activity.onResponse(data, code). */
    public void request(FrameActivity activity, int code, String name) {
        // Only the path goes out, with no parameters; the callback activity, code and name are
        // passed straight on.
        new HttpRequest("user/getBalance.do").execute(activity, code, name);
    }

    public static HttpRequest getHomePage(int time, int startIndex) {
        return new HttpRequest("date/getHomePage.do").put("time", time).put("startIndex", startIndex);
    }

    /** One page of 20 dates after lastId ("" for the first page). */
    public static HttpRequest getCityDateList(String lastId, Integer status, int time, int money, int dateType,
                                              String filterCity, String city, String district) {
        // pageSize is fixed at 20; every filter is put even when the caller does not filter by it,
        // and status may be null.
        return new HttpRequest("date/getCityDateList.do").put("lastId", lastId).put("status", status)
                .put("time", time).put("money", money).put("dateType", dateType).put("filterCity", filterCity)
                .put("city", city).put("district", district).put("pageSize", 20);
    }

    public static HttpRequest blockDate(long dateId, int type) {
        // dateId and type go as given; their meaning is left to the server.
        return new HttpRequest("date/blockDate.do").put("dateId", dateId).put("type", type);
    }

    /** Null texts are not sent. */
    public static HttpRequest addReply(Long dateId, String content, String phone, String wechat, long giftId, int type) {
        return new HttpRequest("date/addReply.do").put("dateId", dateId).put("content", content).put("phone", phone)
                .put("wechat", wechat).put("giftId", giftId).put("type", type);
    }
}
