/*
 * Tells the server that the app has become active, sending the given status as the type field
 * along with a fixed useStrategy flag. The request is fire-and-forget: all four callbacks are
 * empty, so neither success nor any failure is passed back.
 */
package com.almetec.kdxpefb.module.calling.model;

import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.module.base.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDidBecomeActive extends BaseModel {

    /**
     * The int status goes out as its decimal string, so a status of 1 is sent as type "1".
     */
    public void reportAppActive(int status) {
        ApiRequest apiRequest = new ApiRequest()
                .put("type", String.valueOf(status))
                .put("useStrategy", "1")
                .setUrl("spectator/appDidBecomeActive.do");
        request(apiRequest, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {
            }

            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {
            }

            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {
            }
        });
    }
}
