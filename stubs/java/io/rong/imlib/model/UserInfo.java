// Stand-in for the IM client SDK (its cloud service can't be had): a user's public card, which
// nothing here reads back
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    /**
     * Drops its arguments, while the SDK's class keeps them.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
    }
}
