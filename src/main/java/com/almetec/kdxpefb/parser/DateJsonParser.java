/*
 * Turns date answers into beans through static methods that read with opt getters, so a missing
 * key gives 0, false, an empty string or null instead of an exception. parseCityDate builds each
 * date through parseAppointment, which calls parseTheme for a nested theme. parseDateThemePushes
 * reads the pushes array of the same date-list answer, and parseHome fills the ads. The methods
 * keep no state and can be called in any order.
 */
package com.almetec.kdxpefb.parser;

import com.almetec.kdxpefb.bean.Ad;
import com.almetec.kdxpefb.bean.AppointmentMessage;
import com.almetec.kdxpefb.bean.CityDate;
import com.almetec.kdxpefb.bean.DateTheme;
import com.almetec.kdxpefb.bean.DateThemePush;
import com.almetec.kdxpefb.bean.Home;
import com.almetec.kdxpefb.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Date answers carry their fields at the top level:
 * date list {"ret":0,"list":[date...],"hasMore":1,"lastId":105,"pushes":[{"positionId":101,"theme":theme}]},
 * home page {"ret":0,"showState":0,"ads":[{"type":6,"content":"...","name":"...","imageUrl":"...","sort":1,"showState":0}]}.
 * date: {"id":101,"type":"1","status":0,"replyState":0,"price":0,"title":"...","dateTime":"...","address":"...",
 * "publisher":user,"theme":theme}; theme: {"id":7,"type":3,"single":1,"title":"..."}.
 */
public class DateJsonParser {

    public static CityDate parseCityDate(JSONObject obj) {
        CityDate cityDate = new CityDate();
        JSONArray list = obj.optJSONArray("list");
        // A missing list ends the loop at once, leaving the CityDate's list as it was created.
        for (int i = 0; list != null && i < list.length(); i++) {
            cityDate.getList().add(parseAppointment(list.optJSONObject(i)));
        }
        // Only 1 means more; 0, a missing key or any other number gives false.
        cityDate.setHasMore(obj.optInt("hasMore") == 1);
        // A missing lastId reads as 0.
        cityDate.setLastId(obj.optLong("lastId"));
        return cityDate;
    }

    public static Home parseHome(JSONObject obj) {
        Home home = new Home();
        JSONArray list = obj.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Ad ad = new Ad();
            // Each ad copies its six fields one to one; missing ones read as 0 or an empty string.
            ad.setType(item.optInt("type"));
            ad.setContent(item.optString("content"));
            ad.setName(item.optString("name"));
            ad.setImageUrl(item.optString("imageUrl"));
            ad.setSort(item.optInt("sort"));
            ad.setShowState(item.optInt("showState"));
            home.getAds().add(ad);
        }
        home.setShowState(obj.optInt("showState"));
        return home;
    }

    public static List<DateThemePush> parseDateThemePushes(JSONObject obj) {
        List<DateThemePush> pushes = new ArrayList<>();
        JSONArray list = obj.optJSONArray("pushes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            DateThemePush push = new DateThemePush();
            push.setTheme(parseTheme(item.optJSONObject("theme")));
            // has() keeps an absent positionId (null) apart from a real 0; {"positionId":101}
            // gives 101.
            push.setPositionId(item.has("positionId") ? Long.valueOf(item.optLong("positionId")) : null);
            pushes.add(push);
        }
        return pushes;
    }

    private static AppointmentMessage parseAppointment(JSONObject item) {
        AppointmentMessage msg = new AppointmentMessage();
        msg.setId(item.optLong("id"));
        msg.setType(item.optString("type"));
        msg.setStatus(item.optInt("status"));
        msg.setReplyState(item.optInt("replyState"));
        // An absent price stays null, while {"price":0} gives 0.0 rather than null.
        msg.setPrice(item.has("price") ? Double.valueOf(item.optDouble("price")) : null);
        msg.setTitle(item.optString("title"));
        msg.setDateTime(item.optString("dateTime"));
        msg.setAddress(item.optString("address"));
        // publisher and theme are set only when their keys are present, so absent keys leave them
        // unset on the bean.
        if (item.has("publisher")) {
            msg.setPublisher(new User(item.optJSONObject("publisher")));
        }
        if (item.has("theme")) {
            msg.setTheme(parseTheme(item.optJSONObject("theme")));
        }
        return msg;
    }

    private static DateTheme parseTheme(JSONObject item) {
        DateTheme theme = new DateTheme();
        theme.setId(item.optLong("id"));
        theme.setType(item.optInt("type"));
        // single is true only for 1, so 2 or a missing key gives false.
        theme.setSingle(item.optInt("single") == 1);
        theme.setTitle(item.optString("title"));
        return theme;
    }
}
