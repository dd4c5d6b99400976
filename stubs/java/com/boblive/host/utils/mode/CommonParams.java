// Stand-in for the live plug-in's host SDK (not served by any registry): plain request parameters
package com.boblive.host.utils.mode;

import com.boblive.host.utils.mvp.model.BaseApiParams;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonParams extends BaseApiParams {

    protected String url;
    protected int apiType;
    protected boolean useSession = true;
    protected Map<String, String> params = new LinkedHashMap<>();

    public CommonParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public CommonParams setApiType(int apiType) {
        this.apiType = apiType;
        return this;
    }

    public CommonParams setIsUseSession(boolean useSession) {
        this.useSession = useSession;
        return this;
    }

    public CommonParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public int getApiType() {
        return apiType;
    }

    @Override
    public boolean isUseSession() {
        return useSession;
    }
}
