/*
 * Each override calls the CommonParams setter and returns this, so a request can be built in one
 * chained expression.
 */
package com.almetec.kdxpefb.module.base.request;

import com.boblive.host.utils.mode.CommonParams;

/**
 * Request parameters for the host SDK's BaseModel, with setters that return ApiRequest so calls
 * can be chained.
 */
public class ApiRequest extends CommonParams {

    @Override
    public ApiRequest put(String key, String value) {
        super.put(key, value);
        return this;
    }

    /** Sends value as String.valueOf(value), e.g. a Long id. */
    public ApiRequest put(String key, Object value) {
        // String arguments take the String overload; anything else lands here, and a null is sent
        // as the text "null".
        return put(key, String.valueOf(value));
    }

    @Override
    public ApiRequest setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public ApiRequest setApiType(int apiType) {
        super.setApiType(apiType);
        return this;
    }

    @Override
    public ApiRequest setIsUseSession(boolean useSession) {
        super.setIsUseSession(useSession);
        return this;
    }
}
