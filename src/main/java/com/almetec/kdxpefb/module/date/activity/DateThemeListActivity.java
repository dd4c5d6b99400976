/*
 * An activity with no code of its own; it inherits everything from BaseActivity.
 */
package com.almetec.kdxpefb.module.date.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class DateThemeListActivity extends BaseActivity {
}
