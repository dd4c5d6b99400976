/*
 * The callback pair for HttpRequest. Calls carry the tag passed to execute, so one listener can
 * tell its requests apart.
 */
package frame.net;

import frame.net.response.ResponseData;

public interface RequestCallback {
    void onResponse(ResponseData data, int tag);

    void onRequestFinished(int tag);
}
