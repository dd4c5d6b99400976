/*
 * Shows two kinds of row. Items whose type equals the theme code get the theme layout with a
 * title. All others get the date layout with title, time, address, publisher name and an apply
 * button. Every tap becomes a message on uiHandler rather than being handled here, so the
 * handler's owner decides what each tap does.
 */
package com.almetec.kdxpefb.module.date.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.bean.AppointmentMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the list: the caller removes the same position from its list and from here.
 * Messages to uiHandler: 35 row tap (obj date), 36 apply (obj Integer position),
 * 10 long press (obj date, arg1 position), 34 theme row tap (obj DateTheme).
 */
public class DateListAdapter extends BaseAdapter {

    /**
     * Compared with equals against each item's string type; matching rows are view type 1.
     */
    private static final String TYPE_THEME = "400";

    private Activity activity;
    private List<AppointmentMessage> list;
    private Handler uiHandler;

    public DateListAdapter(Activity activity, List<AppointmentMessage> list, Handler uiHandler) {
        this.activity = activity;
        this.list = new ArrayList<>(list);
        this.uiHandler = uiHandler;
    }

    public void setData(List<AppointmentMessage> list) {
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AppointmentMessage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so the list keeps two recycle pools and convertView always matches the
        // row's kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type "400" gives 1 and "1" gives 0; a null type gives 0, because equals is called on the
        // constant.
        return TYPE_THEME.equals(list.get(position).getType()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AppointmentMessage item = list.get(position);
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.date_theme_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.date_theme_title)).setText(item.getTheme().getTitle());
            // Listeners are set again on every bind, so a recycled row always reports its current
            // item.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    uiHandler.obtainMessage(34, item.getTheme()).sendToTarget();
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.date_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.date_item_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.date_item_time)).setText(item.getDateTime());
        ((TextView) convertView.findViewById(R.id.date_item_address)).setText(item.getAddress());
        ((TextView) convertView.findViewById(R.id.date_item_name)).setText(
                item.getPublisher() == null ? null : item.getPublisher().getNickname());
        Button apply = convertView.findViewById(R.id.date_item_apply);
        // replyState 1 shows the applied text; any other value shows the apply text.
        apply.setText(item.getReplyState() == 1 ? R.string.date_applied : R.string.date_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the position is sent, so the receiver looks the item up itself; that is
                // right only while its list and this one keep the same order.
                uiHandler.obtainMessage(36, Integer.valueOf(position)).sendToTarget();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                uiHandler.obtainMessage(35, item).sendToTarget();
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                uiHandler.obtainMessage(10, position, 0, item).sendToTarget();
                // Returning true consumes the long press, so the row's click does not fire as
                // well.
                return true;
            }
        });
        return convertView;
    }
}
