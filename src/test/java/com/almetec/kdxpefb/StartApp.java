/*
 * Runs the app's start under Robolectric as a single printing test, with no assertions of its own.
 * start() waits for the config, signs in, builds CallingMainActivity and lets background answers
 * land. It then prints the visible texts, list sizes and started activities, taps the date tab and
 * does the same for the screen that tab starts. print() walks the view tree depth-first, and
 * started() drains the queue of started Intents so each listing shows only new starts.
 */
package com.almetec.kdxpefb;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almetec.kdxpefb.module.calling.activity.CallingMainActivity;
import com.almetec.kdxpefb.module.date.activity.DateListActivity;
import com.almetec.kdxpefb.utils.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (the Android host here):
 * `mvn -q test -Dtest=StartApp -Dstub.data=stubs/server/data`. TestApp starts the stand-in server on
 * 127.0.0.1 with that folder and points "netconfig" at it; this signs a user in (TestApp.login, the
 * sign-in stand-in), launches CallingMainActivity, prints what the screen shows and what it starts, then
 * taps the nearby-dates bottom tab and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app has started (TestApp: "netconfig" -> the stand-in server); wait for its channel switches.
        TestApp.waitFor(() -> PluginManager.getInstance().getConfig().getInt("sp_banner", -1) != -1);
        TestApp.login(false);
        ActivityController<CallingMainActivity> controller = Robolectric.buildActivity(CallingMainActivity.class).setup();
        // Lets the screen's background answers arrive and be applied before anything is printed.
        TestApp.settle();
        System.out.println("== CallingMainActivity shows:");
        print(controller.get().getWindow().getDecorView());
        started();
        // The bottom bar's nearby-dates tab: the screen it starts is shown too.
        controller.get().findViewById(R.id.bottom_tab_date).performClick();
        // started() has just emptied the queue, so the next Intent is the one the tab's click
        // started.
        Intent dates = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("== the nearby-dates tab starts " + dates.getComponent().getClassName() + ", which shows:");
        Activity list = Robolectric.buildActivity(DateListActivity.class, dates).setup().get();
        TestApp.settle();
        print(list.getWindow().getDecorView());
        started();
    }

    private static void started() {
        System.out.println("== started:");
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  " + intent + " " + intent.getExtras());
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Header and footer views are not counted, e.g. 12 items with one header and one
            // footer print as 10 rows.
            System.out.println("  (a list of " + (list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) + " rows)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
