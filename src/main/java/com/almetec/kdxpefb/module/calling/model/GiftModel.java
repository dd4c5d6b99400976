/*
 * Handles gifts during a call: loading the gift catalogue, sending a gift to an anchor, and
 * loading the viewer's gift info with its quantity options. Each request reports back by posting a
 * message to the handler given to the constructor: what codes 0 and 1 for the catalogue, 2, 3 and
 * 4 for sending, and 5 and 6 for gift info. The plugin config is shared state between the methods.
 * The catalogue call caches the raw gift array under gift_list, which loadCachedGifts falls back
 * on. joinRoom caches the quantity list under num_list, which getParams later parses.
 */
package com.almetec.kdxpefb.module.calling.model;

import android.content.Intent;
import android.os.Handler;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mode.CommonParams;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.bean.Present;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftModel extends BaseModel implements CallingModel {

    /**
     * Holds the id returned by the most recent of the three requests below; each call overwrites
     * it.
     */
    private String requestId;
    private boolean enabled = false;

    public GiftModel(Handler handler) {
        super(handler);
    }

    /**
     * Requests the gift catalogue for the current user as one page of up to 1000 entries, with
     * giftId sent empty. On success it posts what 0 with the parsed list. On any failure it posts
     * what 0 with the cached list if that is non-empty, and otherwise what 1 with no payload.
     */
    @Override
    public void cancel() {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl("noss/getGifts.do");
        apiRequest.setApiType(CallingCodes.API_GET_GIFTS);
        apiRequest.put("pageSize", "1000");
        apiRequest.put("pageNum", "1");
        apiRequest.put("giftId", "");
        apiRequest.put("spectatorId", MyApplication.getCurrentUserId());
        // Each callback override casts the params to CommonParams and forwards to the matching
        // handle method, which holds the real logic.
        this.requestId = request(apiRequest, new IModelCallback() {
            public void handleOk(CommonParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // The raw array is cached before parsing, even when it is empty. A later failure
                // therefore falls back to exactly this response, and a cached empty array makes
                // the fallback yield an empty list and post what 1.
                PluginManager.getInstance().getConfig().put("gift_list", jsonArray.toString());
                ArrayList<Present> arrayList = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        Present present = new Present();
                        JSONObject giftJson = jsonArray.getJSONObject(index);
                        present.setGiftValue(giftJson.optInt("giftValue"));
                        present.setGiftId(giftJson.optString("giftId"));
                        present.setUrl(giftJson.optString("url"));
                        present.setGiftName(giftJson.optString("giftName"));
                        // Only the first gift starts selected, so for three gifts the flags come
                        // out true, false, false.
                        if (index == 0) {
                            present.setSelected(true);
                        } else {
                            present.setSelected(false);
                        }
                        arrayList.add(present);
                    }
                }
                // what 0 is posted even for an empty result, carrying an empty list.
                GiftModel.this.sendMessage(MessageUtils.getMessage(0, arrayList));
            }

            public void handleResolveError(CommonParams baseKidApiParams, int i) {
                // The three failure handlers share this same fallback, so any kind of failure
                // still yields the last catalogue that was cached.
                ArrayList<Present> cachedGifts = loadCachedGifts();
                if (!cachedGifts.isEmpty()) {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(0, cachedGifts));
                } else {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(1));
                }
            }

            public void handleHttpSystemError(CommonParams baseKidApiParams, int i) {
                ArrayList<Present> cachedGifts = loadCachedGifts();
                if (!cachedGifts.isEmpty()) {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(0, cachedGifts));
                } else {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(1));
                }
            }

            public void handleError(CommonParams baseKidApiParams, int i) {
                ArrayList<Present> cachedGifts = loadCachedGifts();
                if (!cachedGifts.isEmpty()) {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(0, cachedGifts));
                } else {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(1));
                }
            }

            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                handleOk((CommonParams) baseKidApiParams, i, jsonObject);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
                handleHttpSystemError((CommonParams) baseKidApiParams, i);
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {
                handleError((CommonParams) baseKidApiParams, i);
            }

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
                handleResolveError((CommonParams) baseKidApiParams, i);
            }
        });
    }

    // Reads the gift list cached by the last successful request
    private ArrayList<Present> loadCachedGifts() {
        ArrayList<Present> cachedGifts = new ArrayList<>();
        try {
            String cachedGiftList = PluginManager.getInstance().getConfig().getString("gift_list", "");
            // The startsWith check skips anything that is not a JSON array, and a missing entry
            // reads as empty; both give an empty list. If parsing throws partway through, the
            // catch returns the gifts parsed before the bad element.
            if (!CheckUtils.stringIsEmpty(cachedGiftList) && cachedGiftList.startsWith("[")) {
                JSONArray parseArray = new JSONArray(cachedGiftList);
                if (parseArray.length() > 0) {
                    for (int index = 0; index < parseArray.length(); index++) {
                        // Unlike the fresh catalogue, no entry is marked selected here.
                        Present present = new Present();
                        JSONObject singleGift = parseArray.getJSONObject(index);
                        present.setGiftValue(singleGift.optInt("giftValue"));
                        present.setGiftId(singleGift.optString("giftId"));
                        present.setUrl(singleGift.optString("url"));
                        present.setGiftName(singleGift.optString("giftName"));
                        cachedGifts.add(present);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedGifts;
    }

    /**
     * Sends one gift, with its count, to the anchor within the call identified by channelId, paid
     * in silvers. On success it sends a chat message, then the send_gift_success broadcast with
     * the image path, name and count, and then posts what 2 with the silvers and
     * whetherAffordNextTime values from the result.
     */
    @Override
    public void sendPresent(Present present, String anchorId, String channelId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.put("consumptionScene", "2");
        // Each value goes out as text, so a gift number of 5 is sent as "5".
        apiRequest.put("presentId", present.getGiftId() + "");
        apiRequest.put("presentName", present.getGiftName());
        apiRequest.put("presentSrc", present.getUrl());
        apiRequest.put("presentType", present.getGiftType() + "");
        apiRequest.put("presentPrice", present.getGiftPrice() + "");
        apiRequest.put("extratype", "chat_gift");
        apiRequest.put("anchorId", anchorId);
        apiRequest.put("userType", "1");
        // The token comes from config key host_token and is sent as an empty string when none is
        // stored.
        apiRequest.put("token", PluginManager.getInstance().getConfig().getString("host_token", ""));
        apiRequest.put("useSilvers", "1");
        apiRequest.put("callId", channelId);
        apiRequest.put("presentNum", present.getGiftNumber() + "");
        apiRequest.put("sendMsg", "0");
        apiRequest.setApiType(CallingCodes.API_SEND_GIFT);
        apiRequest.setUrl("spectator/video/newSendGift.do");
        this.requestId = request(apiRequest, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                // An absent silvers or whetherAffordNextTime field reads as 0.
                int silversCount = jsonObject.optJSONObject("result").optInt("silvers");
                int debtStatus = jsonObject.optJSONObject("result").optInt("whetherAffordNextTime");
                TextMessage extra = TextMessage.obtain("");
                // The extra repeats the gift details as a JSON string. Its targetId prefixes the
                // anchor id with a, so anchor 123 becomes a123.
                extra.setExtra(new JSONObject().put("extratype", "chat_gift").put("presentId", present.getGiftId()).put("presentName",
                        present.getGiftName()).put("presentSrc", present.getUrl()).put("presentType", present.getGiftType()).put("presentPrice",
                        present.getGiftPrice()).put("presentNumber", present.getGiftNumber()).put("targetId", "a" + anchorId).toString());
                HostCommUtils.getInstance().sendMessage(extra);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("send_gift_success");
                intent.putExtra("path", present.getUrl());
                intent.putExtra("presentName", present.getGiftName());
                intent.putExtra("presentNumber", present.getGiftNumber());
                PluginManager.getInstance().getContext().sendBroadcast(intent);
                GiftModel.this.sendMessage(MessageUtils.getMessage(2, silversCount, debtStatus));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
                GiftModel.this.sendMessage(MessageUtils.getMessage(3));
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {
                // Two server codes are handled apart from other errors: 8000 posts what 4, while
                // 9003 calls logout and posts nothing. Every other error code, like the HTTP and
                // parse failures, posts what 3.
                if (i == 8000) {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(4));
                } else if (i == 9003) {
                    HostCommUtils.getInstance().logout();
                } else {
                    GiftModel.this.sendMessage(MessageUtils.getMessage(3));
                }
            }

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
                GiftModel.this.sendMessage(MessageUtils.getMessage(3));
            }
        });
    }

    @Override
    public void joinRoom(String anchorId, String spectatorId) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl("noss/getGiftInfo.do");
        apiRequest.setApiType(CallingCodes.API_GET_GIFT_INFO);
        apiRequest.put("spectatorId", spectatorId);
        apiRequest.put("anchorId", anchorId);
        apiRequest.put("token", PluginManager.getInstance().getConfig().getString("host_token", ""));
        this.requestId = request(apiRequest, new IModelCallback() {
            public void handleOk(ApiRequest apiRequest, int i, JSONObject jsonObject) {
                // Any exception while reading the response is caught and printed, and no message
                // is posted, so the handler receives neither 5 nor 6. Because num_list is written
                // before info is read, a reply without info still updates the cached quantities.
                try {
                    Map<String, Object> params = new HashMap<>();
                    JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("numberList");
                    PluginManager.getInstance().getConfig().put("num_list", jsonArray.toString());
                    JSONObject gifUserInfo = jsonObject.getJSONObject("result").getJSONObject("info");
                    params.put("nickname", gifUserInfo.optString("nickname"));
                    params.put("afterConsumeSilvers", gifUserInfo.optInt("afterConsumeSilvers"));
                    params.put("spectatorId", gifUserInfo.optString("spectatorId"));
                    params.put("anchorId", gifUserInfo.optString("anchorId"));
                    params.put("miniAvatar", gifUserInfo.optString("miniAvatar"));
                    GiftModel.this.sendMessage(MessageUtils.getMessage(5, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void handleError(ApiRequest apiRequest, int i) {
                GiftModel.this.sendMessage(MessageUtils.getMessage(6));
            }

            public void handleResolveError(ApiRequest apiRequest, int i) {
                GiftModel.this.sendMessage(MessageUtils.getMessage(6));
            }

            public void handleHttpSystemError(ApiRequest apiRequest, int i) {
                GiftModel.this.sendMessage(MessageUtils.getMessage(6));
            }

            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                // As in the catalogue request, each override casts the params, here to ApiRequest,
                // and forwards to its handle method.
                handleOk((ApiRequest) baseKidApiParams, i, jsonObject);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
                handleHttpSystemError((ApiRequest) baseKidApiParams, i);
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {
                handleError((ApiRequest) baseKidApiParams, i);
            }

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
                handleResolveError((ApiRequest) baseKidApiParams, i);
            }
        });
    }

    /**
     * Rebuilds the quantity options from the cached num_list into two parallel arrays of equal
     * length: numArray holds numberValue and numTextArray holds numberName at each index. For
     * [{"numberValue":10,"numberName":"x10"}] the map gets numArray [10] and numTextArray ["x10"].
     * A missing, non-array or empty cache leaves the map empty. A parse error also leaves it
     * empty, because both puts come after the loop.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        try {
            String numList = PluginManager.getInstance().getConfig().getString("num_list", "");
            if (!CheckUtils.stringIsEmpty(numList)) {
                if (numList.startsWith("[")) {
                    JSONArray numberArray = new JSONArray(numList);
                    int size = numberArray.length();
                    if (size > 0) {
                        Integer[] numArray = new Integer[size];
                        String[] numTextArray = new String[size];
                        for (int n = 0; n < size; n++) {
                            JSONObject singleNum = numberArray.getJSONObject(n);
                            numArray[n] = singleNum.optInt("numberValue");
                            numTextArray[n] = singleNum.optString("numberName");
                        }
                        params.put("numArray", numArray);
                        params.put("numTextArray", numTextArray);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void destroyModel() {
        super.destroyModel();
    }
}
