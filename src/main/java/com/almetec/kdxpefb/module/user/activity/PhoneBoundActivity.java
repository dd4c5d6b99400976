/*
 * An activity with no code of its own; it inherits everything from BaseActivity.
 */
package com.almetec.kdxpefb.module.user.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class PhoneBoundActivity extends BaseActivity {
}
