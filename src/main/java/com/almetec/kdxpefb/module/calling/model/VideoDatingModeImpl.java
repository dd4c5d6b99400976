/*
 * Loads the paged list of open broadcast rooms and runs three single-shot queries (entering a
 * room, shield state and broadcast cost). Every outcome is reported as a message posted through
 * the Handler given to the constructor. Each request goes through BaseModel.request, and its
 * returned tag is kept in one shared field, so a later request replaces the tag of an earlier one.
 * Rooms accumulate across pages in one list, which a successful page-1 reply resets, and hasMore
 * tells the caller whether to ask for the next page.
 */
package com.almetec.kdxpefb.module.calling.model;

import android.os.Handler;
import android.text.TextUtils;

import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.module.calling.data.VideoDatingData;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDatingModeImpl extends BaseModel{

    /**
     * Tag of the most recently started request of any kind; cancelCurrentRequest can only reach
     * this one and then blanks it, so a second cancel does nothing.
     */
    private String requestTag;
    /**
     * Rows asked for per page, and also the threshold for hasMoreData: a page this full means
     * another page may follow.
     */
    private final int pageSize = 20;
    private boolean hasMoreData = false;
    /**
     * Rows of every page loaded since the last page-1 reply, returned by reference from getRooms
     * and sent whole with message 2.
     */
    private ArrayList<VideoDatingData> rooms = new ArrayList<>();

    public VideoDatingModeImpl(Handler handler) {
        super(handler);
    }

    /**
     * The callback runs later, so pageNum is final in order to be read inside it; a call with
     * pageNum above 1 adds to whatever earlier pages already put in rooms.
     */
    public void loadRoomList(final int pageNum, int loadType) {
        ApiRequest req = new ApiRequest();
        req.put("pageNum", String.valueOf(pageNum)).put("pageSize", String.valueOf(pageSize)).
                setApiType(CallingCodes.API_ROOM_LIST).setUrl("broadcast/spectator/allOpenBroadcastRoomList");
        requestTag = request(req, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams params, int errorno) {

            }

            @Override
            public void callbackError(BaseApiParams params, int errorno, JSONObject data) throws JSONException {
                // Server errors post message 1 with the server's errmsg, while parse and HTTP
                // failures post message 1 with no payload, so the receiver cannot tell them apart
                // by what alone.
                sendMessage(MessageUtils.getMessage(1, data.getString("errmsg")));
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errorno) {
                sendMessage(MessageUtils.getMessage(1));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
                sendMessage(MessageUtils.getMessage(1));
            }

            @Override
            public void callbackOk(BaseApiParams params, int verno, JSONObject data) throws JSONException {
                JSONArray result = data.getJSONArray("result");
                // Clearing happens only on a successful reply, so a failed page-1 refresh leaves
                // the previous rows in place.
                if (pageNum == 1) {
                    rooms.clear();
                }

                // An empty page adds nothing and ends the list.
                if (result != null && result.length() > 0) {
                    int size = result.length();
                    // For example, 20 rows sets this true and 13 rows sets it false; a final page
                    // of exactly 20 rows still reports more, and only a following empty page
                    // clears it.
                    hasMoreData = size >= pageSize;
                    Logger.d("trace", " ........videodating anchor size...................... " + size);
                    for (int i= 0; i < size; i++ ){
                        VideoDatingData room = new VideoDatingData(result.getJSONObject(i));
                        rooms.add(room);
                    }
                } else {
                    hasMoreData = false;
                }

                // Sent even when the page added nothing, so the receiver always learns that the
                // load finished.
                sendMessage(MessageUtils.getMessage(2, rooms));

            }
        });
    }

    public ArrayList<VideoDatingData> getRooms() {
        return rooms;
    }

    public boolean hasMore() {
        return hasMoreData;
    }

    public void cancelCurrentRequest() {
        if (!TextUtils.isEmpty(requestTag)) {
            cancelRequest(requestTag);
            requestTag = "";
        }
    }

    /**
     * Asks the server to enter room roomId, sending the session token from MyApplication alongside
     * the three ids.
     */
    public void goToRoom(String roomId, String spectatorId, String anchorId) {
        ApiRequest req = new ApiRequest();
        req.put("broadcastRoomId", roomId).put("spectatorId", spectatorId).put("anchorId", anchorId).put("token", MyApplication.getToken()).
                setApiType(CallingCodes.API_GO_ROOM).setUrl("broadcast/spectator/goBroadcastRoom");
        requestTag = request(req, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams params, int errorno) {

            }

            @Override
            public void callbackError(BaseApiParams params, int errorno, JSONObject data) throws JSONException {
                // Codes 9501 and 9500 get their own message, what 55; every other coded error
                // falls to message 4, and both carry errmsg.
                if (errorno == 9501 || errorno == 9500) {
                    sendMessage(MessageUtils.getMessage(55, data.getString("errmsg")));
                }else {
                    sendMessage(MessageUtils.getMessage(4, data.getString("errmsg")));
                }
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errorno) {
                sendMessage(MessageUtils.getMessage(33));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
                sendMessage(MessageUtils.getMessage(34));
            }

            @Override
            public void callbackOk(BaseApiParams params, int verno, JSONObject data) throws JSONException {
                JSONObject json = data.getJSONObject("result");
                // The whole result object is passed on as message 3 for the receiver to read.
                sendMessage(MessageUtils.getMessage(3, json));
            }
        });
    }

    public void checkShield() {
        ApiRequest req = new ApiRequest();
        req.setApiType(CallingCodes.API_SHIELD_STATE).setUrl("spectator/getIsShieldbroadcast.do");
        requestTag = request(req, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams params, int errorno) {

            }

            @Override
            public void callbackError(BaseApiParams params, int errorno, JSONObject data) throws JSONException {
                // Only codes 6001 and 6002 produce a message here; any other coded error is
                // dropped without notifying the receiver.
                if (errorno == 6001
                        || errorno == 6002) {
                    sendMessage(
                            MessageUtils.getMessage(6,
                                    data.getString("errmsg")));
                }
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errorno) {
                sendMessage(MessageUtils.getMessage(33));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
                sendMessage(MessageUtils.getMessage(34));
            }

            @Override
            public void callbackOk(BaseApiParams params, int verno, JSONObject data) throws JSONException {
                JSONObject result = data.getJSONObject("result");
                // optString yields an empty string when isShield is absent, so message 7 always
                // carries a non-null String.
                sendMessage(
                        MessageUtils.getMessage(7,
                                result.optString("isShield")));
            }
        });
    }

    public void getBroadcastCost() {
        ApiRequest req = new ApiRequest();
        req.setApiType(CallingCodes.API_BROADCAST_COST).setUrl("spectator/getBroadcastCost.do");
        requestTag = request(req, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams params, int errorno) {

            }

            @Override
            public void callbackError(BaseApiParams params, int errorno, JSONObject data) throws JSONException {
                // As in checkShield, only 6001 and 6002 are reported, here as message 17.
                if (errorno == 6001
                        || errorno == 6002) {
                    sendMessage(MessageUtils.getMessage(17, data
                            .getString("errmsg")));
                }
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errorno) {
                sendMessage(MessageUtils.getMessage(33));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
                sendMessage(MessageUtils.getMessage(34));
            }

            @Override
            public void callbackOk(BaseApiParams params, int verno, JSONObject data) throws JSONException {
                JSONObject result = data.getJSONObject("result");
                // The cost arrives as a string through optString, empty when missing; any
                // conversion to a number is left to the receiver.
                sendMessage(MessageUtils.getMessage(8, result
                        .optString("broadcastCost")));
            }
        });
    }

}
