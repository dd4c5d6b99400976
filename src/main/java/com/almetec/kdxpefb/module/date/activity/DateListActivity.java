/*
 * Shows the nearby dates fragment in its container and answers the fragment's position callback by
 * doing nothing; the scroll listener it exposes also ignores every event.
 */
package com.almetec.kdxpefb.module.date.activity;

import android.os.Bundle;
import android.widget.AbsListView;

import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.activity.BaseActivity;
import com.almetec.kdxpefb.module.date.nearby.DateNearbyFragment;

/** Hosts the nearby dates list; the list's scroll and position reports need nothing here. */
public class DateListActivity extends BaseActivity implements DateNearbyFragment.OnPositionChangeListener {

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_list_activity);
        // Only on first creation: after a restore the fragment manager re-adds the saved fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.date_list_container, DateNearbyFragment.newInstance(0))
                    .commit();
        }
    }

    @Override
    public void setCurrentPosition(int position) {
    }
}
