/*
 * List adapter for anchor rows: setData takes a snapshot of the given anchors, getView binds head
 * image and nickname to reused row views, and a tap calls the listener with that row's position
 * and anchor.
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
import com.almetec.kdxpefb.module.calling.data.AnchorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Anchor rows (head image and nickname). A row tap reports its position in the data and its anchor.
 */
public class CallingListAdapter extends BaseAdapter {
    private Context context;
    private List<AnchorData> list = new ArrayList<>();
    private OnItemClickListener listener;

    public CallingListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnchorData> data) {
        // A copy: callers pass the model's list, which the model keeps changing.
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Counts the snapshot, so later changes to the caller's list show only after another
        // setData.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay the same across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calling_anchor_item, parent, false);
        }
        final AnchorData data = list.get(position);
        ImageLoader.getInstance().displayHeadPhoto(convertView.findViewById(R.id.calling_anchor_head),
                data.getHeadImage());
        ((TextView) convertView.findViewById(R.id.calling_anchor_nickname)).setText(data.getNickname());
        // Set on every bind because a reused row now stands for another position;
        // setOnItemClickListener must be called before any row is tapped.
        convertView.setOnClickListener(v -> listener.onItemClick(position, data));
        return convertView;
    }

    public interface OnItemClickListener {
        /**
         * position is the index in the latest data, matching getItem.
         */
        void onItemClick(int position, AnchorData data);
    }
}
