/*
 * An activity with no code of its own; it inherits everything from BaseActivity.
 */
package com.almetec.kdxpefb.module.pay.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class GainCouponActivity extends BaseActivity {
}
