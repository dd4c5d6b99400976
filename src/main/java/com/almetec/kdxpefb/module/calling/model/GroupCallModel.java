/*
 * Drives the group-call greeting flow: fetching a batch of anchors, fetching the background image,
 * button image and language options, and logging a greeting sent to chosen anchors. The anchor
 * batch is not posted to the handler. It is cached in plugin config under sp_group_call_anchors
 * and announced by an app-wide broadcast. The other two requests post handler messages, 2 or 3 and
 * 4 or 5. Each request id is kept so that release can cancel requests still outstanding.
 */
package com.almetec.kdxpefb.module.calling.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCallModel extends BaseModel implements CallingActions {

    /**
     * Ids of the last request of each kind. They stay empty until that request is first made,
     * which lets release skip kinds never started.
     */
    private String anchorsRequestId = "";
    private String backPicRequestId = "";
    private String greetRequestId = "";

    public GroupCallModel() {
        super();
    }

    public GroupCallModel(Handler handler) {
        super(handler);
    }

    /**
     * Every failure is ignored, so the cached anchors stay as they were and no broadcast is sent.
     */
    @Override
    public void fetchNewBatch() {
        ApiRequest request = new ApiRequest();
        request.setApiType(CallingCodes.API_GET_NEW_BATCH);
        request.setUrl("spectator/getNewBatch.do");
        this.anchorsRequestId = request(request, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                JSONArray resultArray = jsonObject.getJSONObject("result").getJSONArray("batchInfo");
                Intent intent = new Intent();
                // A non-empty batchInfo is cached as its JSON text with the not_null action. An
                // empty one clears the cache to an empty string and uses the null action, so
                // sp_group_call_anchors never keeps a stale batch after an empty reply.
                if (resultArray != null && resultArray.length() > 0) {
                    PluginManager.getInstance().getConfig().put("sp_group_call_anchors", resultArray.toString());
                    intent.setAction("action_get_group_anchors_not_null");
                } else {
                    Logger.d("mingsheng", " ...........group call get anchors is null............ ");
                    PluginManager.getInstance().getConfig().put("sp_group_call_anchors", "");
                    intent.setAction("action_get_group_anchors_null");
                }
                // The broadcast goes out after the config write, so a receiver reading
                // sp_group_call_anchors sees the new value.
                MyApplication.getInstance().sendBroadcast(intent);
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {}

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {}

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {}
        });
    }

    /**
     * Posts what 2 with a Bundle holding bg_img, send_img and languages; any failure posts what 3.
     * bg_img and send_img default to empty strings when absent, and send_img comes from the
     * response's button field.
     */
    @Override
    public void fetchBackPic() {
        this.backPicRequestId = request(new ApiRequest().setApiType(CallingCodes.API_GET_BACK_PIC).setUrl("spectator/getBackPic.do"), new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                JSONObject resultObj = jsonObject.getJSONObject("result");
                String bgImg = resultObj.optString("bgImg", "");
                String sendImg = resultObj.optString("button", "");
                ArrayList<String> languages = new ArrayList<>();
                // getJSONArray throws when language is missing, so such a reply stops here and
                // message 2 is not posted.
                JSONArray languageArray = resultObj.getJSONArray("language");
                if (languageArray != null && languageArray.length() > 0) {
                    for (int index = 0; index < languageArray.length(); index++) {
                        // Languages keep the server's order in the list.
                        languages.add(languageArray.getString(index));
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("bg_img", bgImg);
                bundle.putString("send_img", sendImg);
                bundle.putStringArrayList("languages", languages);
                GroupCallModel.this.sendMessage(MessageUtils.getMessage(2, bundle));
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {
                GroupCallModel.this.sendMessage(MessageUtils.getMessage(3));
            }

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
                GroupCallModel.this.sendMessage(MessageUtils.getMessage(3));
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
                GroupCallModel.this.sendMessage(MessageUtils.getMessage(3));
            }
        });
    }

    /**
     * Logs a greeting to the anchors in anchorRyIds. Posts 4 on success and 5 on any failure.
     */
    @Override
    public void addGreetLog(String anchorRyIds, String sendContent) {
        // The id is kept in greetRequestId so that release can cancel a greeting still in flight.
        this.greetRequestId = request(new ApiRequest().put("anchorRyIds", anchorRyIds).put("sendContent", sendContent)
                    .setApiType(CallingCodes.API_ADD_GREET_LOG)
                    .setUrl("spectator/chat/addGreetLog.do"), new IModelCallback() {
                @Override
                public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                    GroupCallModel.this.sendMessage(MessageUtils.getMessage(4));
                }

                @Override
                public void callbackError(BaseApiParams baseKidApiParams, int i) {
                    GroupCallModel.this.sendMessage(MessageUtils.getMessage(5));
                }

                @Override
                public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
                    GroupCallModel.this.sendMessage(MessageUtils.getMessage(5));
                }

                @Override
                public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
                    GroupCallModel.this.sendMessage(MessageUtils.getMessage(5));
                }
            });
    }

    /**
     * Cancels each of the three requests that has been started. The ids are not cleared
     * afterwards, so a second release passes the same ids to cancelRequest again.
     */
    @Override
    public void release() {
        if (!TextUtils.isEmpty(anchorsRequestId)) {
            cancelRequest(this.anchorsRequestId);
        }
        if (!TextUtils.isEmpty(backPicRequestId)) {
            cancelRequest(this.backPicRequestId);
        }
        if (!TextUtils.isEmpty(greetRequestId)) {
            cancelRequest(this.greetRequestId);
        }
    }
}
