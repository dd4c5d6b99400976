/*
 * Shows centered text, the no-data text by default, which can switch to the load-failed text; a
 * tap anywhere on the view calls the listener's onClick.
 */
package com.almetec.kdxpefb.module.calling.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetec.kdxpefb.R;

/**
 * The blank page over an empty or failed list. Type 1 shows the no-data text, 3 the load-failed
 * text; a tap calls the listener (the callers reload).
 */
public class EmptyView extends LinearLayout {
    private TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setText(R.string.calling_empty_no_data);
        addView(textView);
    }

    public void setOnClickForEmptyView(final OnClickForEmptyView listener) {
        // The listener is called without a null check, so it must be non-null.
        setOnClickListener(v -> listener.onClick());
    }

    public void setNoDataType(int type) {
        // Any type other than 3, including 1, shows the no-data text.
        textView.setText(type == 3 ? R.string.calling_empty_load_failed : R.string.calling_empty_no_data);
    }

    public interface OnClickForEmptyView {
        void onClick();
    }
}
