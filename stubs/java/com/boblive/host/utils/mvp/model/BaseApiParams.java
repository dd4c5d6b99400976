// Stand-in for the live plug-in's host SDK (not served by any registry): what a request carries
package com.boblive.host.utils.mvp.model;

import java.util.Map;

public abstract class BaseApiParams {

    /** Path relative to the server's base URL. */
    public abstract String getUrl();

    public abstract Map<String, String> getParams();

    public abstract int getApiType();

    public abstract boolean isUseSession();
}
