// Stand-in for the live plug-in's host SDK (not served by any registry): unit conversion
package com.boblive.host.utils.common;

import android.content.Context;

public class DpSpPxSwitch {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
