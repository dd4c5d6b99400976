/*
 * Each method is one MobclickAgent.onEvent call with MyApplication.getInstance() as the context,
 * so onCreate must have run first.
 */
package frame.analytics;

import com.almetec.kdxpefb.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

/** Date screen events; the String argument is sent as the event's label. */
public class EventTracker {

    public static void onAdClick(String name) {
        MobclickAgent.onEvent(MyApplication.getInstance(), "ad_click", name);
    }

    public static void onDownloadStart(String packageName) {
        MobclickAgent.onEvent(MyApplication.getInstance(), "apk_download_start", packageName);
    }

    /**
     * Sent without a label.
     */
    public static void onReplySuccess() {
        MobclickAgent.onEvent(MyApplication.getInstance(), "date_reply_success");
    }
}
