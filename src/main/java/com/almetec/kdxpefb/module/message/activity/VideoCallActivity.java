/*
 * An activity with no code of its own; it inherits everything from BaseActivity.
 */
package com.almetec.kdxpefb.module.message.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class VideoCallActivity extends BaseActivity {
}
