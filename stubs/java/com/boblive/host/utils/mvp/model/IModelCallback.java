// Stand-in for the live plug-in's host SDK (not served by any registry): outcome of a request
package com.boblive.host.utils.mvp.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface IModelCallback {

    /** ret 0. */
    void callbackOk(BaseApiParams params, int apiType, JSONObject json) throws JSONException;

    /** I/O error (-1) or HTTP status other than 200. */
    void callbackHttpSystemError(BaseApiParams params, int status);

    void callbackError(BaseApiParams params, int errno);

    /** The answer could not be read (or a callback threw JSONException). */
    void callbackResolveError(BaseApiParams params, int apiType);

    /** ret other than 0. */
    default void callbackError(BaseApiParams params, int errno, JSONObject json) throws JSONException {
        callbackError(params, errno);
    }
}
