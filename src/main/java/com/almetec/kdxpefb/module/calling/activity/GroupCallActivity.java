/*
 * Shows a dialog-style screen that greets anchors in batches of nine. A queue of anchors is parsed
 * from the sp_group_call_anchors config string, the first nine are shown in a grid, and sending
 * posts one greeting text to all their target ids. GroupCallModel answers through handler. Code 2
 * brings background and button images plus the phrase list, while 3 falls back to the default
 * phrase; either one fills the first batch. Codes 4 and 5 report the send result, after which the
 * next batch is shown or more are requested. Broadcasts reload the queue when new anchors are
 * ready and close the screen when none are left.
 */
package com.almetec.kdxpefb.module.calling.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.activity.BaseActivity;
import com.almetec.kdxpefb.module.calling.data.AnchorData;
import com.almetec.kdxpefb.module.calling.model.CallingActions;
import com.almetec.kdxpefb.module.calling.model.GroupCallModel;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupCallActivity extends BaseActivity implements View.OnClickListener {
    private SimpleDraweeView backgroundImage, sendImage;
    private TextView greetingText;
    private GridView anchorGrid;
    private ImageView closeButton;
    private AnchorAdapter adapter;
    private ClickControlUtil clickControl;
    /**
     * Queue of anchors still to be shown; loadNextBatch takes entries from its front.
     */
    private List<AnchorData> allAnchors;
    /**
     * The nine entries on screen, padded with empty AnchorData when the queue runs short; null
     * until the first batch is loaded.
     */
    private List<AnchorData> currentBatch;
    /**
     * Greeting phrases from the model; empty until code 2 arrives.
     */
    private List<String> languages;
    /**
     * Comma-joined target ids of the current batch, rebuilt on each send.
     */
    private String selectedAnchorIds = "";
    private CallingActions callModel;
    private AnchorReceiver anchorReceiver;
    /**
     * Set on each accepted send and cleared only when code 4 or 5 arrives, so a second tap in
     * between is refused with a toast.
     */
    private boolean sendInProgress;
    /**
     * Given to GroupCallModel in initViews, which posts its results here on the thread that built
     * the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:  // 语言列表获取成功
                    Bundle bundle = (Bundle) msg.obj;
                    String bgImg = bundle.getString("bg_img");
                    String sendImg = bundle.getString("send_img");
                    languages.clear();
                    // The bundle must carry a languages list; the old phrases are replaced, not
                    // merged.
                    languages.addAll(bundle.getStringArrayList("languages"));
                    showRandomGreeting();
                    if (!TextUtils.isEmpty(bgImg)) {
                        ImageLoader.getInstance().displayImage(backgroundImage, bgImg);
                    }
                    if (!TextUtils.isEmpty(sendImg)) {
                        ImageLoader.getInstance().displayImage(sendImage, sendImg);
                    }
                    // The grid is never filled in onCreate; the first batch appears only once this
                    // fetch (code 2) or its fallback (code 3) answers.
                    loadNextBatch();
                    break;
                case 3:
                    greetingText.setText("你好，你哪里人？");
                    loadNextBatch();
                    break;
                case 4:
                case 5:
                    // The toast reports success for 4 and failure for 5, and in both cases the
                    // screen moves on to fresh anchors.
                    OtherUtilities.showToastText(GroupCallActivity.this, "给所有美女打招呼" + (msg.what == 4 ?
                            "成功" : "失败"));
                    if (allAnchors != null && allAnchors.size() > 0) {
                        loadNextBatch();
                    } else {
                        callModel.fetchNewBatch();
                    }
                    sendInProgress = false;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void checkHostEnable() {
    }

    /**
     * 打开activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GroupCallActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_group_call_layout);
        // Order matters: initViews creates allAnchors and the adapter, which loadAnchors and the
        // receiver's callbacks depend on.
        initViews();
        loadAnchors();
        registerAnchorReceiver();
    }

    private void registerAnchorReceiver() {
        anchorReceiver = new AnchorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_group_anchors_not_null");
        filter.addAction("action_get_group_anchors_null");
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(anchorReceiver, filter);
    }

    private void initViews() {
        clickControl = new ClickControlUtil();
        callModel = new GroupCallModel(handler);
        allAnchors = new ArrayList<>();
        languages = new ArrayList<>();
        backgroundImage = findViewById(R.id.group_call_bg);
        anchorGrid = findViewById(R.id.group_call_gridview);
        greetingText = findViewById(R.id.group_call_greetings);
        sendImage = findViewById(R.id.group_call_send);
        closeButton = findViewById(R.id.group_call_close);
        adapter = new AnchorAdapter();
        anchorGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        anchorGrid.setAdapter(adapter);
        greetingText.setText("你好，你哪里人？");
        findViewById(R.id.group_call_common_language).setOnClickListener(this);
        findViewById(R.id.group_call_another_batch).setOnClickListener(this);
        sendImage.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setFinishOnTouchOutside(false);
        // Starts the request whose answer (code 2 or 3) fills the first batch.
        callModel.fetchBackPic();
    }

    private void loadAnchors() {
        // The config holds a JSON array of anchor objects; each one is appended to the queue, so a
        // second call adds to whatever remains.
        String anchorsJsonString = PluginManager.getInstance().getConfig().getString
                ("sp_group_call_anchors", "");
        if (TextUtils.isEmpty(anchorsJsonString)) {
            finish();
        }
        // A parse failure leaves the queue as it was.
        try {
            JSONArray dataJson = new JSONArray(anchorsJsonString);
            int arrayLength = dataJson.length();
            for (int i = 0; i < arrayLength; i++) {
                AnchorData data = new AnchorData();
                // optString gives "" for a missing field, so no field is set to null.
                data.setAnchorId(dataJson.getJSONObject(i).optString("anchorId"));
                data.setRyAnchorId(dataJson.getJSONObject(i).optString("ryAnchorId"));
                data.setMiniAvatar(dataJson.getJSONObject(i).optString("miniAvatar"));
                data.setAvatar(dataJson.getJSONObject(i).optString("avatar"));
                allAnchors.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when checkClickLock returns false.
        if (!clickControl.checkClickLock()) {
            switch (v.getId()) {
                case R.id.group_call_common_language:
                    showRandomGreeting();
                    break;
                case R.id.group_call_another_batch:
                    // Shows the next nine from the queue, or asks the model for more when the
                    // queue is empty.
                    if (allAnchors != null && allAnchors.size() > 0) {
                        loadNextBatch();
                    } else {  // 美女不够打招呼了
                        callModel.fetchNewBatch();
                    }
                    break;
                case R.id.group_call_send:
                    if(sendInProgress){
                        OtherUtilities.showToastText(this,"您打招呼速度太快，请稍后再试");
                        return;
                    }
                    sendInProgress = true;
                    sendGreeting();
                    break;
                case R.id.group_call_close:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        callModel.release();
        super.onDestroy();
        unregisterReceiver(anchorReceiver);
        // Clears the plugin's enabled flag, which AnchorReceiver checks before it reacts.
        PluginManager.getInstance().setEnabled(false);
    }

    private void showRandomGreeting() {
        if (languages != null && languages.size() > 0) {
            // Math.random() lies in [0,1), so the index runs from 0 to size-1; for example, 5
            // phrases and 0.73 give index 3.
            int index = (int) (Math.random() * languages.size());
            greetingText.setText(languages.get(index));
        } else {
            greetingText.setText("你好，你哪里人？");
        }
    }

    private void sendGreeting() {
        // Rebuilt from scratch on every send; entries whose target id is empty are skipped.
        selectedAnchorIds = "";
        if (currentBatch != null && currentBatch.size() > 0) {
            String greeting = greetingText.getText().toString().trim();
            int currentBatchSize = currentBatch.size();
            for (int i = 0; i < currentBatchSize; i++) {
                if (!TextUtils.isEmpty(currentBatch.get(i).getTargetId())) {
                    // Example: target ids "a", "", "b" give "a,b".
                    selectedAnchorIds += (selectedAnchorIds.isEmpty() ? "" : ",") + currentBatch.get(i).getTargetId();
                }
            }
            // If no entry has a target id, the batch counts as used up and the screen closes.
            if (!TextUtils.isEmpty(selectedAnchorIds)) {
                callModel.addGreetLog(selectedAnchorIds, greeting);
            } else {
                OtherUtilities.showToastText(this, "本次打招呼已打完");
                finish();
            }
        } else {
            OtherUtilities.showToastText(this, "本次打招呼已打完");
            finish();
        }
    }

    /**
     * Takes up to nine anchors from the front of the queue and always leaves exactly nine entries
     * for the grid.
     */
    private void loadNextBatch() {
        currentBatch = new ArrayList<>();
        int size = allAnchors.size();
        if (size > 9) {
            currentBatch.addAll(allAnchors.subList(0, 9));
            // subList is copied by addAll before any removal; removing from index 8 down to 0
            // keeps the lower indexes valid while items shift. With 12 queued, 3 remain
            // afterwards.
            for (int i = 8; i >= 0; i--) {
                allAnchors.remove(i);
            }
        } else {
            currentBatch.addAll(allAnchors);
            allAnchors.clear();
            // Pad the grid to nine cells with empty entries
            int currentSize = currentBatch.size();
            // Example: 4 queued anchors get 5 empty entries, and an empty queue gives nine empty
            // ones.
            for (int i = 0; i < 9 - currentSize; i++) {
                currentBatch.add(new AnchorData());
            }
        }
        // setAnchors copies the entries into the adapter's own list, so later changes to
        // currentBatch reach the grid only through another setAnchors call.
        adapter.setAnchors(currentBatch);
        Logger.d("jdoe", " ..........mAllAnchors.size()................ " + allAnchors.size());
    }

    private class AnchorAdapter extends BaseAdapter {

        /**
         * Fallback image for any entry whose head image is empty.
         */
        private final String defaultAvatarUrl = "res://com.almetec.kdxpefb/" + R.drawable.default_avatar;
        private List<AnchorData> anchors;

        AnchorAdapter() {
            anchors = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public Object getItem(int i) {
            return anchors.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Holder pattern: a recycled row reuses its stored avatar view instead of calling
            // findViewById again.
            ViewHolder holder = null;
            View rowView = view;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = LayoutInflater.from(GroupCallActivity.this)
                        .inflate(R.layout.group_call_android_item_layout, null);
                holder.avatar = rowView.findViewById(R.id
                        .group_call_item_android_head_img);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            if (!TextUtils.isEmpty(anchors.get(i).getHeadImage())) {
                ImageLoader.getInstance().displayHeadPhoto(holder.avatar, anchors.get(i).getHeadImage());
            } else {
                ImageLoader.getInstance().displayHeadPhoto(holder.avatar, defaultAvatarUrl);
            }
            return rowView;
        }

        /**
         * Replaces the whole list and redraws the grid.
         */
        void setAnchors(List<AnchorData> data) {
            anchors.clear();
            anchors.addAll(data);
            notifyDataSetChanged();
        }

        private class ViewHolder {
            SimpleDraweeView avatar;
        }
    }

    private class AnchorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is acted on only while the plugin is enabled.
            switch (intent.getAction()) {
                case "action_get_group_anchors_not_null":
                    Logger.d("jdoe", " ......GroupCallActivity.........ACTION_GET_GROUP_ANCHORS_NOT_NULL.......... ");
                    if (PluginManager.getInstance().isEnabled()) {
                        // Re-reads the stored queue, then shows its first nine entries.
                        loadAnchors();
                        loadNextBatch();
                    }
                    break;
                case "action_get_group_anchors_null":
                    if (PluginManager.getInstance().isEnabled()) {
                        OtherUtilities.showToastText(GroupCallActivity.this, "本次打招呼已打完");
                        finish();
                    }
                    break;
            }
        }
    }
}
