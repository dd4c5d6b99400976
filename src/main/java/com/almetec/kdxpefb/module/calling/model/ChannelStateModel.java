/*
 * Fetches the greeting and banner switch states without a session and stores them in the shared
 * plugin config under sp_group_call and sp_banner, where other code can read them. Failures are
 * ignored, so both keys keep whatever values the config already held.
 */
package com.almetec.kdxpefb.module.calling.model;

import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.utils.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelStateModel extends BaseModel {

    public void fetchGreetSwitchStatus() {
        ApiRequest apiRequest = new ApiRequest()
                .setIsUseSession(false)
                .setApiType(CallingCodes.API_GREET_SWITCH_STATUS)
                .setUrl("noss/chat/getGreetSwitchStatus.do");
        request(apiRequest, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams baseKidApiParams, int i, JSONObject jsonObject) throws JSONException {
                // getJSONObject throws JSONException when result is absent. That happens before
                // either put, so neither key changes in that case.
                JSONObject resultJson = jsonObject.getJSONObject("result");
                // A flag missing from result falls back to 0, so an absent greetSwitchStatus
                // stores 0 rather than keeping the old value.
                int greetSwitchStatus = resultJson.optInt("greetSwitchStatus", 0);
                int bannerSwitchStatus = resultJson.optInt("bannerSwitchStatus", 0);
                PluginManager.getInstance().getConfig().put("sp_group_call", greetSwitchStatus);
                PluginManager.getInstance().getConfig().put("sp_banner", bannerSwitchStatus);
            }
            @Override
            public void callbackError(BaseApiParams baseKidApiParams, int i) {}
            @Override
            public void callbackHttpSystemError(BaseApiParams baseKidApiParams, int i) {}
            @Override
            public void callbackResolveError(BaseApiParams baseKidApiParams, int i) {}
        });
    }
}
