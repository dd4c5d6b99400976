/*
 * Reports one "user_active" event per call through MobclickAgent, with the user's id and new-user
 * flag as string attributes.
 */
package frame.analytics;

import com.almetec.kdxpefb.bean.User;
import com.almetec.kdxpefb.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /** Records "user_active" with the user's id and whether the user registered today; nothing without a user. */
    public static void track(User user, boolean isNew) {
        if (user == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Values are sent as text: user id 42 and isNew true become "42" and "true".
        map.put("userId", String.valueOf(user.getUserId()));
        map.put("isNew", String.valueOf(isNew));
        MobclickAgent.onEvent(MyApplication.getInstance(), "user_active", map);
    }
}
