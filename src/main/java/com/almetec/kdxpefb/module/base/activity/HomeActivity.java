/*
 * Home screen class with no members; its behavior is BaseActivity's.
 */
package com.almetec.kdxpefb.module.base.activity;

import com.almetec.kdxpefb.activity.BaseActivity;

public class HomeActivity extends BaseActivity {
}
