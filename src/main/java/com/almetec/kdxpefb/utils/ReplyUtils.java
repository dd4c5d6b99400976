/*
 * Builds the JSON extra that goes with date-reply IM messages.
 */
package com.almetec.kdxpefb.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyUtils {

    /** The extra of a date-reply IM message: {"type","dateId","replyId","userId","extra"}. */
    public static String buildExtra(String type, long dateId, long replyId, long userId, String extra) {
        try {
            return new JSONObject().put("type", type).put("dateId", dateId).put("replyId", replyId)
                    .put("userId", userId).put("extra", extra).toString();
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so callers need no try. Note that org.json's put
            // removes a key whose value is null, so a null type or extra is left out of the
            // object.
            throw new IllegalArgumentException(e);
        }
    }
}
