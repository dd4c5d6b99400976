/*
 * Binds a list of dating rooms to list rows. setList swaps in a fresh copy and refreshes the list.
 * getView reuses or inflates a row, loads the picture through the shared ImageLoader, sets the
 * nickname, and formats the lookers count into a string resource.
 */
package com.almetec.kdxpefb.module.calling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.module.calling.data.VideoDatingData;

import java.util.ArrayList;
import java.util.List;

/**
 * Dating room rows: the anchor's picture, nickname and the number of lookers.
 */
public class VideoDatingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 and no rows show until setList runs; getList returns this
     * copy, not the list the caller passed.
     */
    private List<VideoDatingData> list = new ArrayList<>();

    public VideoDatingAdapter(Context context) {
        this.context = context;
    }

    public List<VideoDatingData> getList() {
        return list;
    }

    public void setList(List<VideoDatingData> data) {
        // A copy: callers pass the model's list, which the model keeps changing.
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is non-null when the list recycles a row; every view is set again below, so
        // no earlier row's data stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calling_dating_item, parent, false);
        }
        VideoDatingData data = list.get(position);
        ImageLoader.getInstance().displayImage(convertView.findViewById(R.id.calling_dating_avatar),
                data.getAnchorAvatar());
        ((TextView) convertView.findViewById(R.id.calling_dating_nickname)).setText(data.getAnchorNickname());
        ((TextView) convertView.findViewById(R.id.calling_dating_lookers)).setText(
                context.getString(R.string.calling_dating_lookers, data.getLookers()));
        return convertView;
    }
}
