/*
 * Hosts the calling screen: a hall fragment and a dating fragment share one container and are
 * switched by two text tabs, with a bottom tab bar and a spinner dialog driven by the dating
 * fragment's loading state. onCreate adds both fragments in one transaction and sizes a mask view
 * from screen metrics. When a user is logged in, it also creates a VideoDatingModeImpl that
 * reports back through messageHandler, unless the stored user_info_json account matches that user.
 * Each onResume reselects the calling bottom tab, asks that model to check the shield state and
 * requests a balance refresh, whose reply arrives in onRequestResult. Closing the app takes two
 * back presses within three seconds.
 */
package com.almetec.kdxpefb.module.calling.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.UserInfoData;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.OtherUtilities;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.activity.BaseWithRedActivity;
import com.almetec.kdxpefb.api.DateApi;
import com.almetec.kdxpefb.module.base.activity.HomeActivity;
import com.almetec.kdxpefb.module.base.view.BottomTabView;
import com.almetec.kdxpefb.module.calling.model.VideoDatingModeImpl;
import com.almetec.kdxpefb.module.calling.view.CallingFragment;
import com.almetec.kdxpefb.utils.ActivityUtils;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.PluginManager;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingMainActivity extends BaseWithRedActivity implements View.OnClickListener,
        VideoDatingFragment.LoadingStateListener {
    /**
     * The tab labels show the selection by color: the selected one is drawn in color_white and the
     * other in color_99FFFFFF. Message 7 can hide datingTab entirely.
     */
    private TextView chatTab, datingTab;
    private CallingFragment hallFragment;
    private VideoDatingFragment datingFragment;
    /**
     * Used only in onCreate to add both fragments; later tab switches begin fresh transactions,
     * because a committed transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Stays null when there is no user or the stored account matches the current one, so every use
     * must null-check it.
     */
    private VideoDatingModeImpl videoDatingModel;
    private Dialog progressDialog;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes show the same fixed network-error toast.
                case 33:
                case 34:
                    OtherUtilities.showToastText(CallingMainActivity.this, "网络异常，请稍后再试!");
                    break;
                case 6:
                    // A null or empty msg.obj shows nothing.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        String errorMsg = (String) msg.obj;
                        OtherUtilities.showToastText(CallingMainActivity.this, errorMsg);
                    }
                    break;
                case 7:
                    // msg.obj is expected to be a String flag; any value other than "0" or "1"
                    // leaves the tabs unchanged.
                    String result = (String) msg.obj;
                    switch (result) {
                        case "0":
                            datingTab.setVisibility(View.VISIBLE);
                            break;
                        // "1" hides the dating tab and forces the hall view, repeating the
                        // chat-tab branch of onClick so the user is not left on a tab that has
                        // disappeared.
                        case "1":
                            datingTab.setVisibility(View.GONE);
                            chatTab.setTextColor(getResources().getColor(R.color.color_white));
                            datingTab.setTextColor(getResources().getColor(R.color.color_99FFFFFF));
                            getSupportFragmentManager().beginTransaction().show(hallFragment).hide(datingFragment).commit();
                            hallFragment.reload();
                            break;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
    /**
     * Time of the last press that showed the exit hint; because it starts at 0, the first press
     * always only shows the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_calling_main_layout);
        fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        chatTab = findViewById(R.id.tv_video_chat);
        datingTab = findViewById(R.id.tv_video_dating);
        hallFragment = new CallingFragment();
        datingFragment = new VideoDatingFragment();
        PluginManager.getInstance().setInPlugin(true);
        // Both fragments stay attached for the activity's whole life; tab switches only toggle
        // visibility, so each fragment keeps its state.
        fragmentTransaction.add(R.id.fl_container, hallFragment, "hallfgt").show(hallFragment);
        fragmentTransaction.add(R.id.fl_container, datingFragment, "videodatingfgt").hide(datingFragment);
        fragmentTransaction.commit();
        // Example: screenHeight 1920, status bar 72 px, 48 dp = 144 px at density 3, and
        // bottomSpacing 30 doubled to 60 give bottomMargin 1920 - 72 - 144 - 60 = 1644.
        int btHeight = DpSpPxSwitch.dp2px(this, 48);
        int statusBarHeight = getStatusBarHeight();
        int bottomPadding = MyApplication.phoneInfo.bottomSpacing * 2;
        int bottomMargin = MyApplication.phoneInfo.screenHeight - statusBarHeight - btHeight - bottomPadding;
        View maskView = findViewById(R.id.mask_download);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        maskView.setLayoutParams(layoutParams);
        initViews();

        // Without a logged-in user the screen hands off to HomeActivity and closes, even though
        // the fragments were already added above.
        if (MyApplication.user == null) {
            ActivityUtils.startActivity(this, HomeActivity.class);
            CallingMainActivity.this.finish();
        } else {
            String userInfoJson = PluginManager.getInstance().getConfig().getString
                    ("user_info_json", "");
            if (!CheckUtils.stringIsEmpty(userInfoJson)) {
                try {
                    // The stored account is the logged-in one: no dating model is created
                    UserInfoData userInfo = new UserInfoData(new JSONObject(userInfoJson));
                    // The stored id is a string, so the numeric user id is concatenated onto ""
                    // before comparing.
                    if (userInfo.getUserId().equals("" + MyApplication.user.getUserId())) {
                        return;
                    }
                } catch (JSONException e) {
                    // Malformed JSON falls through to creating the model, just as an empty string
                    // does.
                    e.printStackTrace();
                }
            }
            videoDatingModel = new VideoDatingModeImpl(messageHandler);
        }
    }

    private int getStatusBarHeight() {
        // Stays 0 if any reflective step fails; the mask margin in onCreate then includes the
        // status bar height it should have subtracted.
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection, then
            // resolves that id to pixels for the current display.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        selectBottomTab();
        if (videoDatingModel != null) {
            videoDatingModel.checkShield();
        }
        // Request code 120 matches the check in onRequestResult, where the reply updates the
        // app-wide balance.
        DateApi.getInstance().request(this, 120, "refresh_balance");
    }

    @Override
    public void onRequestResult(JSONObject res, int resultCode, int reqCode) {
        if (reqCode == 120 && resultCode == 0) {
            // optDouble returns NaN for a missing key, and that NaN is passed on unchanged.
            double coin = res.optDouble("coin");
            double fcoin = res.optDouble("fcoin");
            MyApplication.refreshCurrentBalance(coin, fcoin);
        }
    }

    private void initViews() {
        bottomTabView = new BottomTabView(this, findViewById(R.id.yh_bottom));
        chatTab.setOnClickListener(this);
        datingTab.setOnClickListener(this);
    }

    /**
     * bottomTabView is created in initViews; while it is still null, this method reposts itself
     * every 50 ms until it exists.
     */
    private void selectBottomTab() {
        if (bottomTabView != null) {
            bottomTabView.selectTab(bottomTabView.callingTab);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectBottomTab();
                }
            }, 50);
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        handleBackPressed();
        return true;
    }

    @Override
    public void handleBackPressed() {
        final long BACK_PRESS_INTERVAL = 3000;
        long currentTime = System.currentTimeMillis();
        // Example: presses at t=10000 and t=12500 are 2500 ms apart, so the second one closes the
        // app; a second press at t=14000 would instead only show the hint again and restart the
        // window.
        if ((currentTime - lastBackPressTime) > BACK_PRESS_INTERVAL) {
            lastBackPressTime = currentTime;
            showToast("再按一次退出程序");
        } else {
            MyApplication.doClose(getCurrentActivity());
        }
    }

    /**
     * Builds the spinner dialog once and reuses it on later calls; the rotate animation starts
     * when the view is first built.
     */
    public synchronized void showProgress() {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.frame_dialog_progress, null);
            LinearLayout layout = view.findViewById(R.id.dialog_view);
            ImageView imageView = view.findViewById(R.id.img);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            imageView.startAnimation(animation);

            progressDialog = new Dialog(this, R.style.myProgressDialog);
            progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            // The user cannot dismiss the dialog; only hideProgress closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public synchronized void hideProgress() {
        // Skipped while the activity is finishing, so the dialog is left to go away with the
        // window.
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_chat:
                chatTab.setTextColor(getResources().getColor(R.color.color_white));
                datingTab.setTextColor(getResources().getColor(R.color.color_99FFFFFF));
                getSupportFragmentManager().beginTransaction().show(hallFragment).hide(datingFragment).commit();
                hallFragment.reload();
                break;
            case R.id.tv_video_dating:
                datingTab.setTextColor(getResources().getColor(R.color.color_white));
                chatTab.setTextColor(getResources().getColor(R.color.color_99FFFFFF));
                getSupportFragmentManager().beginTransaction().show(datingFragment).hide(hallFragment).commit();
                // The hall is reloaded on every switch to it, while the dating fragment decides
                // for itself whether to load.
                datingFragment.loadFirstPageIfReady();
                break;
            default:
                break;
        }
    }

    @Override
    public void setLoadingState(int state) {
        if (state == LOADING_STATE_LOADING) {
            showProgress();
        } else if (state == LOADING_STATE_DEFAULT) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            }, 2000);
        }
    }

    @Override
    public void onDataUpdated() {

    }
}
