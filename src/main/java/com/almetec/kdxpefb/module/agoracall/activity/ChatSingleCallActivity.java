/*
 * Call screen with no behavior of its own beyond BaseActivity.
 */
package com.almetec.kdxpefb.module.agoracall.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class ChatSingleCallActivity extends BaseActivity {
}
