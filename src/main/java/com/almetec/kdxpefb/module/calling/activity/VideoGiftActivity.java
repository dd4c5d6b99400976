/*
 * Gift panel shown during a call. start passes target id, avatar address, nickname and call id as
 * extras; onCreate reads them, builds the grid and number spinner, then has GiftModel fetch the
 * gift list and the gift info. GiftModel answers through the handler, whose message codes update
 * the grid, the silver count and the toasts. send takes the one selected gift and the chosen
 * number and passes them with the target and call ids to GiftModel; onDestroy releases the model.
 */
package com.almetec.kdxpefb.module.calling.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.boblive.host.utils.common.ILiveCloseListener;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.activity.BaseActivity;
import com.almetec.kdxpefb.bean.Present;
import com.almetec.kdxpefb.module.calling.model.GiftModel;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gifts during a call: the gift grid, the number to send, the user's silvers and a send button.
 * Results come from GiftModel as messages 0-6. The plug-in closes it through onLiveClose.
 */
public class VideoGiftActivity extends BaseActivity implements ILiveCloseListener {
    private GiftModel model;
    private String targetId;
    private String callId;
    private TextView nicknameText;
    private TextView silversText;
    private TextView emptyText;
    private Spinner numberSpinner;
    private GiftAdapter adapter;
    /**
     * The spinner position indexes this array, so it must match the spinner's texts one to one;
     * the default {1} covers the case with no number list.
     */
    private Integer[] numbers = {1};

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 0: obj is the gift list; the empty text shows only when it has no gifts.
                    List<Present> presents = (List<Present>) msg.obj;
                    emptyText.setVisibility(presents.isEmpty() ? View.VISIBLE : View.GONE);
                    adapter.setList(presents);
                    break;
                case 1:
                    // 1: shows the empty text and leaves the grid as it was.
                    emptyText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 2: arg1 fills the gift_silvers text.
                    silversText.setText(getString(R.string.gift_silvers, msg.arg1));
                    break;
                case 3:
                    OtherUtilities.showToastText(VideoGiftActivity.this, getString(R.string.gift_send_failed));
                    break;
                case 4:
                    showRechargeDialog();
                    break;
                case 5:
                    // 5: obj maps nickname and afterConsumeSilvers; the cast expects a boxed
                    // Integer under that key.
                    Map<String, Object> info = (Map<String, Object>) msg.obj;
                    nicknameText.setText((String) info.get("nickname"));
                    silversText.setText(getString(R.string.gift_silvers, (Integer) info.get("afterConsumeSilvers")));
                    // Rebuilt here because the model's params may now hold numArray and
                    // numTextArray.
                    setupNumbers();
                    break;
                case 6:
                    OtherUtilities.showToastText(VideoGiftActivity.this, getString(R.string.gift_info_failed));
                    break;
                default:
                    // Other codes go to the default Handler.
                    super.handleMessage(msg);
            }
        }
    };

    public static void start(Activity activity, String targetId, String url, String nickname, String callId) {
        Intent intent = new Intent(activity, VideoGiftActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("url", url);
        intent.putExtra("nickname", nickname);
        intent.putExtra("callId", callId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling_activity_video_gift);
        // Registers this screen with PluginManager as its current activity.
        PluginManager.getInstance().setCurrentActivity(this);
        targetId = getIntent().getStringExtra("targetId");
        callId = getIntent().getStringExtra("callId");
        nicknameText = findViewById(R.id.gift_nickname);
        silversText = findViewById(R.id.gift_silvers);
        emptyText = findViewById(R.id.gift_empty);
        numberSpinner = findViewById(R.id.gift_number);
        nicknameText.setText(getIntent().getStringExtra("nickname"));
        ImageLoader.getInstance().displayHeadPhoto(findViewById(R.id.gift_avatar),
                getIntent().getStringExtra("url"));
        adapter = new GiftAdapter();
        GridView grid = findViewById(R.id.gift_grid);
        grid.setAdapter(adapter);
        // A tap only selects the tapped gift; sending waits for the button.
        grid.setOnItemClickListener((parent, view, position, id) -> adapter.select(position));
        findViewById(R.id.gift_send).setOnClickListener(v -> send());

        // The model must exist before setupNumbers, which reads its params; the handler is already
        // set up as a field.
        model = new GiftModel(handler);
        // Gives the spinner its choices right away, before the model answers.
        setupNumbers();
        // GiftModel's names: cancel() loads the gift list, joinRoom() the gift info.
        model.cancel();
        model.joinRoom(targetId, String.valueOf(MyApplication.getCurrentUserId()));
    }

    // Number options from the cached number list; 1 when there is none.
    private void setupNumbers() {
        Map<String, Object> params = model.getParams();
        String[] texts = {"1"};
        numbers = new Integer[]{1};
        if (params.containsKey("numArray")) {
            // numArray is expected as Integer[] and numTextArray as String[] of the same length;
            // other types throw ClassCastException here.
            numbers = (Integer[]) params.get("numArray");
            texts = (String[]) params.get("numTextArray");
        }
        numberSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, texts));
    }

    private void send() {
        Present present = adapter.getSelected();
        if (present == null) {
            // Nothing is sent until a gift is selected.
            return;
        }
        // Example: numbers {1, 10, 99} and spinner position 1 give a gift number of 10.
        present.setGiftNumber(numbers[numberSpinner.getSelectedItemPosition()]);
        model.sendPresent(present, targetId, callId);
    }

    @Override
    public void onLiveClose() {
        // Closing is requested from outside; finishing leads on to onDestroy and destroyModel.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The model is released first, so it is done before the activity is torn down.
        model.destroyModel();
        super.onDestroy();
    }

    private class GiftAdapter extends BaseAdapter {
        private List<Present> list = new ArrayList<>();

        void setList(List<Present> presents) {
            // Keeps the given list itself, not a copy; the selection flags live on its Present
            // objects.
            list = presents;
            notifyDataSetChanged();
        }

        void select(int position) {
            for (int i = 0; i < list.size(); i++) {
                // Clears every other gift, so at most one stays selected; an out-of-range position
                // clears them all.
                list.get(i).setSelected(i == position);
            }
            notifyDataSetChanged();
        }

        Present getSelected() {
            // The first selected gift, or null when none is.
            for (Present present : list) {
                if (present.isSelected()) {
                    return present;
                }
            }
            return null;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused; every field below is rebound each time, so a recycled row shows
                // no stale gift.
                convertView = LayoutInflater.from(VideoGiftActivity.this).inflate(R.layout.calling_gift_item, parent, false);
            }
            Present present = list.get(position);
            ImageLoader.getInstance().displayImage(convertView.findViewById(R.id.gift_item_img),
                    present.getUrl());
            ((TextView) convertView.findViewById(R.id.gift_item_name)).setText(present.getGiftName());
            ((TextView) convertView.findViewById(R.id.gift_item_price)).setText(String.valueOf(present.getGiftPrice()));
            // The selected state lets the row's background mark the chosen gift.
            convertView.setSelected(present.isSelected());
            return convertView;
        }
    }
}
