/*
 * Base for tab-bar screens: onCreate runs BaseActivity's setup and then the subclass's onPrepare,
 * and every key routed to onKeyDownDefault goes to handleKeyDown, which treats it as back and
 * reports it handled.
 */
package com.almetec.kdxpefb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.almetec.kdxpefb.module.base.view.BottomTabView;

/**
 * Base of the screens with the bottom tab bar. The back key goes to handleKeyDown, which by default
 * closes the app on a second press within 3 s.
 */
public abstract class BaseWithRedActivity extends BaseActivity {
    protected BottomTabView bottomTabView;

    protected abstract void onPrepare();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so onPrepare sees the base setup already done.
        onPrepare();
    }

    @Override
    public boolean onKeyDownDefault(int keyCode, KeyEvent event) {
        return handleKeyDown(keyCode, event);
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        handleBackPressed();
        // True for any key code, so the event stops here.
        return true;
    }

    public void handleBackPressed() {
        handleBackPress();
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void hideProgress() {
    }

    public void onDataUpdated() {
    }

    public Activity getCurrentActivity() {
        return this;
    }
}
