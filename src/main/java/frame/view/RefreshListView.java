/*
 * State lives in flags. refreshing and loading record which listener is running and are cleared by
 * onRefreshComplete and onLoadMoreComplete, and hasMore comes from setData. Every change goes
 * through updateViews, which alone decides what the header and footer show. dispatchTouchEvent
 * tracks pulls to start a refresh, while onScroll starts load-more and then forwards the event to
 * the outside scroll listener.
 */
package frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almetec.kdxpefb.R;

/**
 * A ListView with one header (shown while refreshing) and one footer (loading more / no more).
 * Pulling down from the top by 60 dp, or autoRefresh(), runs the refresh listener; scrolling the
 * list to its end (the footer comes into view) while load-more is on and not loading runs the
 * load-more listener.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private TextView headerText;
    private TextView footerText;
    /**
     * False until setCanRefresh(true). Until then a pull does nothing, though autoRefresh still
     * runs.
     */
    private boolean canRefresh;
    /**
     * False until setCanLoadMore(true). Until then reaching the end does nothing.
     */
    private boolean canLoadMore;
    private boolean refreshing;
    private boolean loading;
    /**
     * Starts true, so the "no more" footer stays hidden until setData(false).
     */
    private boolean hasMore = true;
    /**
     * Starts true, so the first onScroll on a short list that already shows its end does not count
     * as arriving at the end.
     */
    private boolean endVisible = true;
    /**
     * The Y of a down that began at the top of the list, or -1 when the gesture can't be a pull.
     */
    private float downY = -1;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * The outside listener, since the ListView's own listener slot holds this view.
     */
    private AbsListView.OnScrollListener myScrollListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerText = new TextView(context);
        headerText.setText(R.string.refresh_list_refreshing);
        footerText = new TextView(context);
        // The texts sit in layouts, which shrink to nothing when the text is hidden.
        addHeaderView(wrap(headerText), null, false);
        addFooterView(wrap(footerText), null, false);
        // Takes the ListView's scroll-listener slot for this view. An outside setOnScrollListener
        // would replace it and stop load-more, so use setOnMyScrollListener instead.
        super.setOnScrollListener(this);
        // hasMore is true at this point, so the header and footer both start hidden.
        initView();
    }

    private LinearLayout wrap(TextView text) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        // 8 dp in pixels, for example 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        layout.addView(text);
        return layout;
    }

    /** Back to the idle state: not refreshing, not loading. */
    public void initView() {
        refreshing = false;
        loading = false;
        updateViews();
    }

    private void updateViews() {
        headerText.setVisibility(refreshing ? VISIBLE : GONE);
        // Loading takes priority in the text: while loading, the footer says loading even if
        // hasMore is false.
        footerText.setVisibility(loading || !hasMore ? VISIBLE : GONE);
        footerText.setText(loading ? R.string.refresh_list_loading : R.string.refresh_list_no_more);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header, so a pull is tracked only when the list is scrolled
                // fully up at the time of the down.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // The distance is checked on release, not while moving: 60 dp at density 3 means
                // the finger must lift more than 180 px below where it went down.
                if (downY >= 0 && canRefresh && !refreshing
                        && ev.getY() - downY > 60 * getResources().getDisplayMetrics().density) {
                    autoRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        // The event still reaches ListView, so a pull also scrolls and taps work as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void autoRefresh() {
        // Set before the listener is called, so a pull during the refresh is ignored until
        // onRefreshComplete.
        refreshing = true;
        updateViews();
        refreshListener.onRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header and footer too, so 20 rows give 22, and a first
        // position of 14 with 8 visible is the end.
        boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
        // Only coming to the end fires, so a failed load is not retried until the end is shown again.
        if (atEnd && !endVisible && canLoadMore && !loading && loadMoreListener != null) {
            loading = true;
            updateViews();
            loadMoreListener.onLoadMore();
        }
        // Stored on every call, so the next call can see the move from not-at-end to at-end.
        endVisible = atEnd;
        if (myScrollListener != null) {
            myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (myScrollListener != null) {
            myScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onRefreshComplete() {
        // Must be called after each refresh, or the header stays shown and every pull is ignored.
        refreshing = false;
        updateViews();
    }

    public void onLoadMoreComplete() {
        // Until this is called, loading stays true and no further load-more fires.
        loading = false;
        updateViews();
    }

    /** Whether another page exists; without one the footer says so. */
    public void setData(boolean hasMore) {
        // onScroll never reads hasMore, so load-more still fires when hasMore is false.
        // setCanLoadMore(false) is what stops further pages.
        this.hasMore = hasMore;
        updateViews();
    }

    /** Shows the views for the current state again (e.g. when the screen comes back). */
    public void resume() {
        updateViews();
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnMyScrollListener(AbsListView.OnScrollListener listener) {
        this.myScrollListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
