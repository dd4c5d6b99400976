/*
 * Holds a parsed JSON answer from HttpRequest for RequestCallback.onResponse.
 */
package frame.net.response;

import org.json.JSONObject;

public class ResponseData {
    private final JSONObject json;

    public ResponseData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
