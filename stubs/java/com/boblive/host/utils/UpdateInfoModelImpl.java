// Stand-in for the live plug-in's host SDK (not served by any registry): sends profile and photo changes
package com.boblive.host.utils;

import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mode.CommonParams;
import com.boblive.host.utils.mode.HttpType;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;

import org.json.JSONObject;

public class UpdateInfoModelImpl extends BaseModel {

    // The answer is not used: the changes are already saved on the host side.
    private final IModelCallback callback = new IModelCallback() {
        @Override
        public void callbackOk(BaseApiParams params, int apiType, JSONObject json) {
        }

        @Override
        public void callbackHttpSystemError(BaseApiParams params, int status) {
        }

        @Override
        public void callbackError(BaseApiParams params, int errno) {
        }

        @Override
        public void callbackResolveError(BaseApiParams params, int apiType) {
        }
    };

    public void updateUserInfo(BaseApiParams request) {
        request(request, callback);
    }

    public void updateThumb(String originUrl) {
        request(new CommonParams()
                .setUrl("spectator/updateThumb.do")
                .setApiType(HttpType.UPDATE_THUMB)
                .put("thumb", originUrl), callback);
    }
}
