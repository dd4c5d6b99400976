/*
 * Wraps a tab bar layout: it finds the calling tab, wires the date tab to open DateListActivity,
 * and marks one child selected at a time.
 */
package com.almetec.kdxpefb.module.base.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.module.date.activity.DateListActivity;
import com.almetec.kdxpefb.utils.ActivityUtils;

/**
 * The bottom tab bar: the tabs are the children of the root view, and one of them is selected.
 * The nearby-dates tab opens DateListActivity.
 */
public class BottomTabView {
    public View callingTab;
    private ViewGroup root;

    public BottomTabView(Activity activity, View root) {
        // root must be a ViewGroup, or this cast throws.
        this.root = (ViewGroup) root;
        callingTab = root.findViewById(R.id.bottom_tab_calling);
        root.findViewById(R.id.bottom_tab_date).setOnClickListener(v -> ActivityUtils.startActivity(activity, DateListActivity.class));
    }

    public void selectTab(View tab) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // Every child is set, so a view outside root leaves no tab selected.
            root.getChildAt(i).setSelected(root.getChildAt(i) == tab);
        }
    }
}
