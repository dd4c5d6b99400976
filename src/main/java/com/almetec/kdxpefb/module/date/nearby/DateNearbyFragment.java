/*
 * Shows a pull-to-refresh list of nearby appointments under a banner of ads, and sends taps from
 * the list and the banner through one Handler. Cached data from ObjectCache is shown first.
 * refreshData then requests the city appointment list (tag 21) and the home page data (tag 114),
 * and onNetResponse switches on the API tag to rebuild the list, append a page, redraw the banner,
 * finish an apply or drop a blocked item. Both adapters are given uiHandler, whose message codes
 * choose the action: block dialog, banner jumps, theme pages, detail-for-result, applying, app
 * download or install, and banner auto-scroll. The host activity must be a DateListActivity that
 * also implements OnPositionChangeListener.
 */
package com.almetec.kdxpefb.module.date.nearby;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.api.DateApi;
import com.almetec.kdxpefb.base.BaseFragment;
import com.almetec.kdxpefb.bean.Ad;
import com.almetec.kdxpefb.bean.AppointmentMessage;
import com.almetec.kdxpefb.bean.CityDate;
import com.almetec.kdxpefb.bean.DateTheme;
import com.almetec.kdxpefb.bean.DateThemePush;
import com.almetec.kdxpefb.bean.Dynamic;
import com.almetec.kdxpefb.bean.Home;
import com.almetec.kdxpefb.module.base.activity.EmbedHtmlActivity;
import com.almetec.kdxpefb.module.base.activity.HomeActivity;
import com.almetec.kdxpefb.module.base.adapter.BannerPagerAdapter;
import com.almetec.kdxpefb.module.base.listener.BaseFragmentListener;
import com.almetec.kdxpefb.module.date.activity.DateListActivity;
import com.almetec.kdxpefb.module.date.activity.DateThemeDetailActivity;
import com.almetec.kdxpefb.module.date.activity.DateThemeListActivity;
import com.almetec.kdxpefb.module.date.activity.DetailTestActivitiy;
import com.almetec.kdxpefb.module.date.activity.SingleThemeActivity;
import com.almetec.kdxpefb.module.date.adapter.DateListAdapter;
import com.almetec.kdxpefb.module.date.view.ConfirmDialog;
import com.almetec.kdxpefb.module.dynamic.activity.DynamicDetailActivity;
import com.almetec.kdxpefb.module.dynamic.activity.DynamicTopicActivity;
import com.almetec.kdxpefb.module.mall.activity.MallDetailActivity;
import com.almetec.kdxpefb.module.mall.bean.JumpMall;
import com.almetec.kdxpefb.module.pay.activity.RechargeVoiceActivity;
import com.almetec.kdxpefb.module.pay.activity.VipActivity;
import com.almetec.kdxpefb.module.setting.FeedBackActivity;
import com.almetec.kdxpefb.network.NetworkUtils;
import com.almetec.kdxpefb.parser.DateJsonParser;
import com.almetec.kdxpefb.utils.ActivityUtils;
import com.almetec.kdxpefb.utils.ApkUtils;
import com.almetec.kdxpefb.utils.DailyLoginTracker;
import com.almetec.kdxpefb.utils.ImUtils;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.MyApplication;
import com.almetec.kdxpefb.utils.ReplyUtils;

import frame.analytics.EventTracker;
import frame.net.response.ResponseData;
import frame.storage.ObjectCache;
import frame.storage.PrefsUtil;
import frame.view.RefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DateNearbyFragment extends BaseFragment implements BaseFragmentListener {

    /**
     * Host activity, cast in onAttach; its scrollListener is attached to the list view in
     * initListView.
     */
    private DateListActivity dateListActivity;
    private DateListAdapter dateAdapter;
    /**
     * Appointment opened for result by message 35; onActivityResult changes its reply state when
     * the detail screen returns.
     */
    private AppointmentMessage selectedAppointment;
    /**
     * Index of the item the block dialog was opened for; removeItem uses it once the tag 4 block
     * request succeeds.
     */
    private int pendingPosition;
    /**
     * Request code for the detail screen; onActivityResult ignores results that carry any other
     * code.
     */
    private final int requestCode = 150;
    private View rootView;
    public RefreshListView listView;
    private TextView emptyText;
    private View headerView;
    private ViewPager bannerPager;
    private LinearLayout bannerDotsLayout;
    private RelativeLayout adClickView;
    private SimpleDraweeView adImageView;
    private ProgressBar adProgressBar;
    private TextView adProgressText;
    /**
     * Banner source data, replaced by the cached copy in loadCachedData and by each successful tag
     * 114 reply.
     */
    private Home home = new Home();
    private BannerPagerAdapter bannerAdapter;
    /**
     * True when more than one ad is shown: the pager list then has a copy of the last ad at the
     * front and a copy of the first ad at the end.
     */
    private boolean bannerLoop = false;
    /**
     * Message code for banner auto-advance; 0x26 is 38, which does not clash with the codes 10 and
     * 33 to 37 that uiHandler also handles.
     */
    private final int bannerScrollMsg = 0x26;
    /**
     * Chosen by message 36 and read again by the tag 444 reply to message the publisher and mark
     * the item as replied.
     */
    private AppointmentMessage appointmentToApply;
    private ConfirmDialog blockDialog;
    /**
     * List model. The adapter is built on its list, and later lists are handed over through
     * setData after each refresh or page.
     */
    private CityDate cityDate = new CityDate();
    private ObjectCache<CityDate> cityCache;
    /**
     * The host activity, cast in onAttach; message 35 passes it -1 before opening a detail screen.
     */
    OnPositionChangeListener positionListener;

    public interface OnPositionChangeListener{
        public void setCurrentPosition(int position);
    }

    /**
     * Keeps the dot row in step with the pager. In loop mode it also moves from an edge copy to
     * the matching real page once scrolling stops. pageCount is the adapter size, including the
     * two copies.
     */
    class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private int pageCount;
        private int currentPage;
        private List<ImageView> dotViews;

        public BannerPageChangeListener(int pageCount, List<ImageView> dotViews) {
            this.pageCount = pageCount;
            this.dotViews = dotViews;
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Loop example with 3 ads, pageCount 5: page 0 (copy of last) maps to 3 and page 4 (copy
         * of first) maps to 1. currentPage keeps that adapter index, and the decrement turns it
         * into dot index 0 to 2.
         */
        public void onPageSelected(int position) {
            if (bannerLoop) {
                if (position < 1) {
                    position = this.pageCount - 2;
                } else if (position > this.pageCount - 2) {
                    position = 1;
                }
                currentPage = position;
                position--;
            } else {
                currentPage = position;
            }
            // Focuses the selected dot first, then resets every other dot to the normal image.
            dotViews.get(position).setImageResource(R.drawable.home_dot_focused);
            for (int i = 0; i < dotViews.size(); i++) {
                if (i != position) {
                    dotViews.get(i).setImageResource(R.drawable.home_dot_normal);
                }
            }
        }

        /**
         * Waiting for SCROLL_STATE_IDLE and then jumping with smoothScroll false swaps an edge
         * copy for its real page without a visible animation.
         */
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                bannerPager.setCurrentItem(currentPage, false);
            }
        }
    }

    /**
     * Message codes: 10 block dialog, 33 banner ad tap, 34 theme tap, 35 open detail, 36 apply by
     * list index, 37 list ad tap, bannerScrollMsg auto-advance.
     */
    private Handler uiHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    AppointmentMessage appointment = (AppointmentMessage) msg.obj;
                    // Saved so that a successful tag 4 response knows which row to remove.
                    pendingPosition = msg.arg1;

                    // A new dialog is built only when none is showing, so repeated taps do not
                    // stack dialogs.
                    if (blockDialog == null || !blockDialog.isShowing()) {
                        blockDialog = new ConfirmDialog(getActivity(), R.style.Dialog);
                        blockDialog.setMessage("");
                        blockDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            public void onConfirm() {
                                // With no logged-in user it starts the host's own class with
                                // goBackOnlyFinish instead of calling the block API.
                                if (MyApplication.user == null) {
                                    ActivityUtils.startActivity(getActivity(), getActivity().getClass(), "goBackOnlyFinish", true);
                                    return;
                                }
                                // Tag 4 routes the reply to the removal branch in onNetResponse.
                                DateApi.blockDate(appointment.getId().longValue(), 0).execute(getCallback(), 4, "blockDate");
                            }
                        });
                        blockDialog.show();
                    }
                    break;
                case 33:
                    // The ad type chooses the target. Depending on the type, content holds a
                    // numeric id, a URL, html or a theme id.
                    Ad banner = (Ad) msg.obj;
                    Logger.d("", "" + banner.getType());
                    switch (banner.getType()) {
                        case 2:
                            // Numeric content goes through Long.parseLong, which throws
                            // NumberFormatException for content that is not a number.
                            PrefsUtil.put("appointmentID", Long.parseLong(banner.getContent()));
                            PrefsUtil.put("pageTag", "Home");
                            goTo(DetailTestActivitiy.class);
                            break;
                        case 3:
                            MyApplication.setJumpMall(new JumpMall(3, "", Long.parseLong(banner.getContent())));
                            ActivityUtils.startActivity(getActivity(), MallDetailActivity.class);
                            break;
                        case 6:
                            jumpTo(EmbedHtmlActivity.class, "html", banner.getContent());
                            break;
                        case 7:
                            //首先使用parse函数把字符串转变为Uri对象
                            try {
                                // Any exception from parsing the URI or starting the viewing
                                // activity is caught and printed, so the tap is ignored instead of
                                // ending the app.
                                Uri uri = Uri.parse(banner.getContent());
                                //然后使用系统的VIEW Action来启动其他应用
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            openActivity(FeedBackActivity.class);
                            break;
                        case 9:
                            jumpTo(DateThemeListActivity.class);
                            break;
                        case 10:
                            // An ad with empty content is skipped here and in type 11, so no theme
                            // page opens without an id.
                            if (!TextUtils.isEmpty(banner.getContent())) {
                                ActivityUtils.startActivity(getActivity(), SingleThemeActivity.class, "theme_id", banner.getContent());
                            }
                            break;
                        case 11:
                            if (!TextUtils.isEmpty(banner.getContent())) {
                                ActivityUtils.startActivity(getActivity(), DateThemeDetailActivity.class, "theme_id", banner.getContent());
                            }
                            break;
                        case 12:
                        case 13:
                            // Dynamic details need a logged-in user; otherwise HomeActivity is
                            // opened with goBackOnlyFinish.
                            if (MyApplication.user == null) {
                                ActivityUtils.startActivity(getActivity(), HomeActivity.class, "goBackOnlyFinish", true);
                                return;
                            }
                            // The detail screen gets a one-element list whose Dynamic carries only
                            // the parsed id.
                            Dynamic dynamic = new Dynamic();
                            dynamic.setId(Long.parseLong(banner.getContent()));

                            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                            List<Dynamic> dynamics = new ArrayList<>();
                            dynamics.add(dynamic);
                            intent.putExtra("dynamic", (Serializable) dynamics);
                            intent.putExtra("", 0);
                            startActivity(intent);
                            break;
                        case 14:
                            // The topic id and name are passed through PrefsUtil rather than
                            // intent extras before the topic screen opens.
                            PrefsUtil.put("newhome_topicsId", Long.parseLong(banner.getContent()));
                            PrefsUtil.put("newhome_topic_content", banner.getName());
                            openActivity(DynamicTopicActivity.class);
                            break;
                        case 16:
                            jumpTo(RechargeVoiceActivity.class);
                            break;
                        case 18:
                            // For app ads, name holds the package name and content holds the
                            // download URL.
                            EventTracker.onAdClick(banner.getName());
                            downloadOrInstall(banner.getName(), banner.getContent());
                            break;
                    }
                    break;
                case 34:
                    DateTheme theme = (DateTheme) msg.obj;
                    // Only type 3 themes marked single use SingleThemeActivity; all others open
                    // DateThemeDetailActivity with the same theme_id extra.
                    if (theme.getType() == 3 && theme.isSingle()) {
                        ActivityUtils.startActivity(getActivity(), SingleThemeActivity.class, "theme_id", "" + theme.getId());
                    } else {
                        ActivityUtils.startActivity(getActivity(), DateThemeDetailActivity.class, "theme_id", "" + theme.getId());
                    }
                    break;
                case 35:
                    DailyLoginTracker.track();
                    positionListener.setCurrentPosition(-1);

                    selectedAppointment = (AppointmentMessage) msg.obj;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(getActivity(), DetailTestActivitiy.class);

                    // The ids and page tag go into PrefsUtil, not into the intent, before
                    // DetailTestActivitiy starts.
                    PrefsUtil.put("appointmentID", selectedAppointment.getId().longValue());
                    PrefsUtil.put("issueID", selectedAppointment.getPublisher().getId().longValue());
                    PrefsUtil.put("pageTag", "MeetList");
                    // The result comes back to onActivityResult, which marks selectedAppointment
                    // as replied or not.
                    startActivityForResult(intent, requestCode);

                    break;
                case 36:
                    // msg.obj is an Integer index into cityDate's list, not an appointment object.
                    appointmentToApply = cityDate.getList().get((Integer) msg.obj);
                    applyAppointment(appointmentToApply);
                    break;
                case 37:
                    Ad ad = (Ad) msg.obj;
                    EventTracker.onAdClick(ad.getName());
                    downloadOrInstall(ad.getName(), ad.getContent());
                    break;
                case bannerScrollMsg:
                    // Moves one page forward and posts itself again after 5000 ms. refreshBanner
                    // restarts this cycle, and onDestroy removes it.
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(bannerScrollMsg, 5000);
                    break;
            }
        }
    };

    /**
     * Opens the app if the package is installed. Otherwise it installs a complete APK already in
     * Downloads, or starts a download when online.
     */
    private void downloadOrInstall(String packageName, String downloadUrl){
        if (ApkUtils.isInstalled(getContext(), packageName)){
            ApkUtils.launch(getActivity(), packageName);
            ApkUtils.recordLaunch(packageName);
        }else {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The APK file is named after the package, in the public Downloads folder.
            File apkFile = new File(downloadDir, packageName + ".apk");
            // Rejects a package name that resolves outside Downloads; for example a name such as
            // "../x" canonicalizes to Downloads' parent, so the check fails and the method
            // returns.
            if (!isDirectChild(downloadDir, apkFile)) {
                showToast("");
                return;
            }
            if (ApkUtils.exists(apkFile)){
                // A file that exists but is not a complete APK is not installed; only a toast is
                // shown.
                if (ApkUtils.isApkComplete(getContext(), apkFile.getPath())) {
                    ApkUtils.install(getContext(), apkFile);
                    ApkUtils.recordInstall(packageName);
                } else {
                    showToast("");
                }
            } else {
                if (NetworkUtils.isConnected(getActivity())) {
                    ApkUtils.download(getContext(), downloadUrl, apkFile.getName());
                    // The install is recorded when the download starts, not when it finishes.
                    ApkUtils.recordInstall(packageName);
                    EventTracker.onDownloadStart(packageName);
                    showToast("应用开始下载");
                } else {
                    showToast("");
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." parts and symbolic links before the parent is compared. A
     * missing parent or an IOException gives false.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the index in the fragment arguments so it is kept when the system recreates the
     * fragment.
     */
    public static DateNearbyFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        DateNearbyFragment fragment = new DateNearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a DateListActivity fails on this cast with ClassCastException before
        // the listener cast is tried.
        dateListActivity = (DateListActivity) activity;
        try {
            positionListener = (OnPositionChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * The view tree is built and data loaded only on the first call; later calls reuse rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_datelist_nearby_listview, container,false);

            initViews();
            loadCachedData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending auto-advance messages so the handler does not keep paging a destroyed
        // banner.
        uiHandler.removeMessages(bannerScrollMsg);
    }

    /**
     * Order matters: the list is configured, then the header is inflated and its banner views
     * sized before it is added, and the header is added before the adapter is set.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.date_lv);
        emptyText = rootView.findViewById(R.id.date_lv_nullTx);
        emptyText.setText("");
        initListView();

        headerView = getActivity().getLayoutInflater().inflate(R.layout.meet_base_home_header_yk, null);
        initBannerViews();
        listView.addHeaderView(headerView);

        // The adapter gets uiHandler so that row actions come back as the messages handled above.
        dateAdapter = new DateListAdapter(getActivity(), cityDate.getList(), uiHandler);
        listView.setAdapter(dateAdapter);
    }

    /**
     * Banner height keeps a 720 by 540 shape; for example a 1080 px wide screen gives 1080 * 540 /
     * 720 = 810 px. Everything stays hidden until refreshBanner finds ads to show.
     */
    private void initBannerViews() {
        bannerPager = headerView.findViewById(R.id.yh_newhome_ad_rl);
        bannerDotsLayout = headerView.findViewById(R.id.yh_newhome_aads_ly);

        adClickView = headerView.findViewById(R.id.yh_newhome_ad_click_view);
        adImageView = headerView.findViewById(R.id.yh_newhome_ad_click_view_sv);
        adProgressBar = headerView.findViewById(R.id.yh_newhome_ad_click_view_progress);
        adProgressText = headerView.findViewById(R.id.yh_newhome_ad_click_view_progress_tv);

        int screenWidth = MyApplication.phoneInfo.screenWidth;
        int bannerHeight = screenWidth * 540 / 720;

        ViewGroup.LayoutParams adClickParams = adClickView.getLayoutParams();
        ViewGroup.LayoutParams adImageParams = adImageView.getLayoutParams();
        adImageParams.height = bannerHeight;

        adClickParams.height = bannerHeight;
        bannerPager.getLayoutParams().height = bannerHeight;

        adClickView.setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        bannerDotsLayout.setVisibility(View.GONE);
    }

    private void initListView() {
        listView.initView();
        listView.setOnRefreshListener(refreshListener);
        listView.setOnMyScrollListener(dateListActivity.scrollListener);
        listView.setCanRefresh(true);
        // Load-more starts off with no listener; finishRefresh turns it on only when the server
        // reports more pages.
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(null);
    }

    /**
     * Shows cached list and banner data at once, then always starts a network refresh. The adapter
     * and banner are updated only when the cache returns data.
     */
    protected void loadCachedData() {
        cityCache = new ObjectCache<>();
        cityDate = cityCache.get("yk_city_date_list");
        if (cityDate != null) {
            dateAdapter.setData(cityDate.getList());
        }

        home = new ObjectCache<Home>().get("newhome_all");
        if (home != null && home.getAds() != null) {
            refreshBanner();
        }

        refreshData();

    }

    private void requestData(int time, int startIndex, int apiTag) {
        // Called from refreshData with time 1, start index 5 and tag 114, so the reply redraws the
        // banner.
        DateApi.getHomePage(time, startIndex).execute(getCallback(), apiTag);

    }

    @Override
    public void onNetResponse(ResponseData dataPackage, int apiTag) {
        super.onNetResponse(dataPackage, apiTag);

        JSONObject obj = dataPackage.getJson();
        switch (apiTag) {
            case 444:
                dismissLoading();
                // Dismissing the loading view first makes sure it closes on both success and
                // failure.
                if (obj.optInt("") == 0) {
                    if (!MyApplication.isPrivilegeVip()) {
                        // Non-privileged users have their daily reply count increased; privileged
                        // VIPs are not counted.
                        MyApplication.dataConfig.setReplyCount(MyApplication.dataConfig.getReplyCount() + 1);
                        Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getReplyCount());
                    }

                    ImUtils.saveConversation("" + appointmentToApply.getPublisher().getId().longValue(), null, true, false,
                            "" + appointmentToApply.getId().longValue());
                    // The IM extra joins the appointment id, the reply_id from the response
                    // (parsed as a long) and the current user's id; the text message to the
                    // publisher carries it.
                    String str = ReplyUtils.buildExtra("addreply",
                            appointmentToApply.getId().longValue(), Long.parseLong(obj.optString("reply_id")),
                            MyApplication.user.getId().longValue(), "");
                    ImUtils.sendTextMessage("我很有兴趣赴约，怎么联系你。", "" + appointmentToApply.getPublisher().getId().longValue(), str, null, 0);
                    ImUtils.setConversationState("" + appointmentToApply.getPublisher().getId().longValue(), 1);
                    ImUtils.refreshConversation("" + appointmentToApply.getPublisher().getId().longValue());

                    EventTracker.onReplySuccess();

                    // Marking the item as replied and refreshing the adapter updates the row
                    // without a new request.
                    appointmentToApply.setReplyState(1);
                    dateAdapter.notifyDataSetChanged();
                    showToast("应约成功，请耐心等待回复！");
                } else {
                    showToast(obj.optString("msg"));
                }
                break;
            case 21:
                if (obj.optInt("") == 0) {
                    // Replaces the whole model; the empty label shows only when the server list
                    // has no entries.
                    cityDate = DateJsonParser.parseCityDate(dataPackage.getJson());

                    emptyText.setVisibility(cityDate.getList().isEmpty() ? View.VISIBLE: View.GONE);

                    // Push entries are inserted before the cache save, so the cached list includes
                    // them.
                    insertPushMessages(cityDate.getList(), dataPackage.getJson());

                    finishRefresh();
                    ObjectCache.save("yk_city_date_list", cityDate);
                } else {
                    showToast(obj.optString("msg"));
                }
                break;
            case 22:
                if (obj.optInt("") == 0) {
                    CityDate lastCityDate = DateJsonParser.parseCityDate(dataPackage.getJson());

                    // Pushes are inserted into the new page before it is appended, so their anchor
                    // ids are matched only within that page.
                    insertPushMessages(lastCityDate.getList(), dataPackage.getJson());
                    cityDate.getList().addAll(lastCityDate.getList());
                    // hasMore and lastId are refreshed so the next loadMoreData continues after
                    // this page.
                    cityDate.setHasMore(lastCityDate.hasMore());
                    cityDate.setLastId(lastCityDate.getLastId());
                    finishLoadMore();
                } else {
                    showToast(obj.optString("msg"));
                }
                break;
            case 114:
                if (obj.optInt("") == 0) {
                    home = DateJsonParser.parseHome(obj);
                    ObjectCache.save("newhome_all", home);
                    refreshBanner();

                } else {
                    showToast(obj.optString("msg"));
                }
                break;
            case 4:
                if (obj.optInt("") == 0) {
                    // pendingPosition was set by message 10 when the block dialog opened.
                    removeItem(pendingPosition);
                } else {
                    showToast(obj.optString("msg"));
                }
                break;
        }

    }

    /**
     * Filters home ads for this user, hides the banner when the config says so or no ad qualifies,
     * and otherwise rebuilds the pager, the dots and auto-scroll.
     */
    private void refreshBanner() {
        if (MyApplication.dataConfig != null && MyApplication.dataConfig.isBannerHidden()) {
            bannerPager.setVisibility(View.GONE);
            bannerDotsLayout.setVisibility(View.GONE);
            return;
        }
        //当homeAds.show_state等于0时，显示所有用户；当等于1时，仅限非会员显示；当等于2时，仅限会员显示。
        if (home.getShowState() == 0 || ((home.getShowState() == 1) && (!MyApplication.isActualVip()))
                || ((home.getShowState() == 2) && (MyApplication.isActualVip()))) {

            List<Ad> ads = new ArrayList<>();
            for (int i = 0; i < home.getAds().size(); i++) {
                Ad ad = home.getAds().get(i);
                // Each ad follows the same show_state rule as the home level: 0 all users, 1
                // non-members, 2 members.
                if (ad.getShowState() == 0 || ((ad.getShowState() == 1) && (!MyApplication.isActualVip()))
                        || ((ad.getShowState() == 2) && (MyApplication.isActualVip()))) {
                    if (ad.getType() == 18) {
                        // App ads whose package is already installed are left out.
                        if (ApkUtils.isInstalled(getContext(), ad.getName())) {
                            continue;//已经安装过了
                        }
                    }
                    // Copies the shown fields into a new Ad, so the list given to the adapter
                    // holds separate objects from home's ads.
                    Ad shownAd = new Ad();
                    shownAd.setType(ad.getType());
                    shownAd.setContent(ad.getContent());
                    shownAd.setName(ad.getName());
                    shownAd.setImageUrl(ad.getImageUrl());

                    shownAd.setSort(ad.getSort());
                    shownAd.setShowState(ad.getShowState());
                    ads.add(shownAd);
                }
            }

            if (!ads.isEmpty()) {
                bannerPager.setVisibility(View.VISIBLE);
                bannerDotsLayout.setVisibility(View.VISIBLE);
                int size = ads.size();
                // Dots are created for the real ad count, before the loop copies are added.
                List<ImageView> dotViews = createDotViews(size, bannerDotsLayout);

                if (size > 1) {
                    bannerLoop = true;
                    Ad ad = ads.get(0);
                    // Loop padding example: [A, B, C] becomes [C, A, B, C, A], and the pager
                    // starts on index 1, which shows A.
                    ads.add(0, ads.get(size - 1));
                    ads.add(ad);
                    // Removing pending auto-advance messages first keeps a second redraw from
                    // running two timers.
                    uiHandler.removeMessages(bannerScrollMsg);
                    uiHandler.sendEmptyMessageDelayed(bannerScrollMsg, 5000);
                } else {
                    bannerLoop = false;
                }

                bannerAdapter = new BannerPagerAdapter(getActivity(), uiHandler, ads);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setCurrentItem(bannerLoop ? 1 : 0);
                // Clearing listeners keeps an older listener from driving dots that were removed.
                bannerPager.clearOnPageChangeListeners();
                bannerPager.addOnPageChangeListener(
                        new BannerPageChangeListener(ads.size(), dotViews));

            } else {
                bannerPager.setVisibility(View.GONE);
                bannerDotsLayout.setVisibility(View.GONE);
            }

        } else {
            bannerPager.setVisibility(View.GONE);
            bannerDotsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Removes old dots and adds size square dots, 7 dp each, with the first one focused. The 8
     * side margins are in pixels because setMargins takes pixels.
     */
    private List<ImageView> createDotViews(int size, LinearLayout dotsLayout) {
        List<ImageView> dotViews = new ArrayList<>();
        dotsLayout.removeAllViews();
        int dotScaledWidth = MyApplication.phoneInfo.dpToPx(7);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            if (i == 0) {
                imageView.setImageResource(R.drawable.home_dot_focused);
            } else {
                imageView.setImageResource(R.drawable.home_dot_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            params.width = dotScaledWidth;
            params.height = dotScaledWidth;
            imageView.setLayoutParams(params);
            dotsLayout.addView(imageView);
            dotViews.add(imageView);

        }

        return dotViews;
    }

    /**
     * Each parsed push becomes a type "400" item carrying its theme. A null positionId appends it,
     * -1 puts it first, and any other value inserts it right after the item with that id. With ids
     * [5, 9, 12] and positionId 9, it lands at index 2. If no id matches, it is not added. Pushes
     * are handled in order, so later ones see earlier inserts.
     */
    private void insertPushMessages(List<AppointmentMessage> appMsgs, JSONObject data) {
        List<DateThemePush> pushs = DateJsonParser.parseDateThemePushes(
                data);
        for (int i = 0; i < pushs.size(); i++) {
            DateThemePush push = pushs.get(i);

            AppointmentMessage appMsg = new AppointmentMessage();
            appMsg.setType("400");
            appMsg.setTheme(push.getTheme());

            if (push.getPositionId() == null) {
                appMsgs.add(appMsg);
            } else if (push.getPositionId() == -1) {
                appMsgs.add(0, appMsg);
            } else {
                for (int j = 0; j < appMsgs.size(); j++) {
                    if (appMsgs.get(j).getId() != null
                            && appMsgs.get(j).getId().equals(push.getPositionId())) {
                        // The index is moved one past the anchor and the loop stops, so the new
                        // item is not checked again.
                        j = j + 1;
                        appMsgs.add(j, appMsg);
                        break;
                    }
                }
            }
        }
    }

    private void removeItem(int position) {
        // The same index is removed from cityDate's list and through the adapter.
        cityDate.getList().remove(position);
        dateAdapter.remove(position);
    }

    @Override
    public void onRequestFinished(int apiTag) {
        super.onRequestFinished(apiTag);
        // Both indicators stop after any request finishes, whatever its tag or result.
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }

    private void finishLoadMore() {
        dateAdapter.setData(cityDate.getList());

        listView.onLoadMoreComplete();
        if (cityDate.hasMore()) {
            // The listener is set again only while more pages exist; on the last page load-more is
            // turned off.
            listView.setOnLoadListener(loadMoreListener);

        } else {
            listView.setCanLoadMore(false);
        }
    }

    private void finishRefresh() {
        // Resets the load-more state from the new first page and allows pull-to-refresh again.
        dateAdapter.setData(cityDate.getList());
        listView.onRefreshComplete();
        if (cityDate.hasMore()) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);

        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);
    }

    protected void refreshData() {
        //发送请求
        Logger.d("xxx", "refreshData");
        Integer status;
        Integer statusJM;
        // A missing user counts as status 2. The mapping is 0 to 1, 1 to 0, and any other status
        // to 2; the result is sent as the list filter.
        if (MyApplication.user == null) {
            status = 2;
        } else {
            status = MyApplication.user.getMaritalStatus();
        }

        switch (status) {
            case 0:
                statusJM = 1;
                break;
            case 1:
                statusJM = 0;
                break;
            default:
                statusJM = 2;
                break;
        }

        // Filters come from PrefsUtil with defaults 0, 0 and -1. The "refresh" tag lets
        // loadMoreListener cancel this request.
        DateApi.getCityDateList("",
                statusJM, PrefsUtil.getInt("time", 0), PrefsUtil.getInt("money", 0),
                PrefsUtil.getInt("date_type_local", -1), PrefsUtil.getString("jm_filter_city",
                        ""), PrefsUtil.getString("jm_city"),
                PrefsUtil.getString("jm_district")).execute(getCallback(), 21, "refresh");

        // The banner data is requested along with every list refresh.
        requestData(1, 5, 114);
    }

    /**
     * Uses the same status mapping as refreshData, but passes cityDate's last id as the page
     * cursor and tag 22, so the reply is appended.
     */
    protected void loadMoreData() {
        Logger.d("xxx", "loadMoreData");


        //发送请求
        Integer status;
        Integer statusJM;
        if (MyApplication.user == null) {
            status = 2;
        } else {
            status = MyApplication.user.getMaritalStatus();
        }

        switch (status) {
            case 0:
                statusJM = 1;
                break;
            case 1:
                statusJM = 0;
                break;
            default:
                statusJM = 2;
                break;
        }

        DateApi.getCityDateList("" + cityDate.getLastId(),
                statusJM, PrefsUtil.getInt("time", 0), PrefsUtil.getInt("money", 0),
                PrefsUtil.getInt("date_type_local", -1), PrefsUtil.getString("jm_filter_city",
                        ""), PrefsUtil.getString("jm_city"),
                PrefsUtil.getString("jm_district")).execute(getCallback(), 22, "loadmore");
    }

    /**
     * The user's own appointment is rejected first. Status 0 sends a request only when replyState
     * is 0; status 1, or replyState 1, reports that the user already applied. Statuses 4 to 6
     * report cancellation, and statuses not listed do nothing.
     */
    private void applyAppointment(AppointmentMessage msg) {
        int status = msg.getStatus();
        //先根据状态做处理，再选择相应的接口
        if (msg.getPublisher().getId().longValue() == MyApplication.getCurrentUserId().longValue()) {// 发布者是自己
            showToast("不能应约自己");
            return;
        }
        switch (status) {
            case 0:
                // 还未应约
                if (msg.getReplyState() == 0) {
                    sendApplyRequest(msg);
                } else if (msg.getReplyState() == 1) {
                    showToast("您已应约过此次约会，不能再次应约");
                }

                break;
            case 1:
                showToast("您已应约过此次约会，不能再次应约");
                break;
            case 2:
                showToast("");
                break;
            case 3:
                showToast("");
                break;
            case 4:
                showToast("抱歉，约会已取消");
                break;
            case 5:
                showToast("抱歉，约会已取消");
                break;
            case 6:
                showToast("抱歉，约会已取消");
                break;
        }

    }

    protected void sendApplyRequest(AppointmentMessage msg) {
        Double price = msg.getPrice();
        // Non-privileged users are sent to the VIP screen for paid appointments. The price is
        // truncated by intValue, so 0.5 counts as free.
        if (!MyApplication.isPrivilegeVip() && (price != null) && (price.intValue() != 0)) {
            openActivity(VipActivity.class);
        } else {
            showLoading("addReply");
            // Tag 444 routes the reply to the branch that messages the publisher and marks the
            // row.
            DateApi.addReply(msg.getId(), null, null, null, 0L, 0).execute(getCallback(), 444, "addReply");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for requestCode 150 are handled. RESULT_OK marks the row replied, 507
        // clears it, and any other code leaves it unchanged.
        if (requestCode != this.requestCode) return;

        if (resultCode == Activity.RESULT_OK) {
            selectedAppointment.setReplyState(1);
            dateAdapter.notifyDataSetChanged();
        } else if (resultCode == 507) {
            selectedAppointment.setReplyState(0);
            dateAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Cancels a running "loadmore" request and stops its indicator before refreshing. Offline, the
     * spinner is closed 200 ms later and a network error is shown.
     */
    public RefreshListView.OnRefreshListener refreshListener = new RefreshListView.OnRefreshListener() {
        public void onRefresh() {
            cancelRequest("loadmore");
            listView.onLoadMoreComplete();
            if (NetworkUtils.isConnected(getActivity())) {
                refreshData();
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Logger.d("rururuurur", "");
                        listView.onRefreshComplete();
                    }
                }, 200L);
                showNetworkError("");
            }
        }

    };


    /**
     * Mirrors refreshListener: it cancels "refresh", stops that indicator, and when offline closes
     * the load-more indicator after 200 ms.
     */
    RefreshListView.OnLoadMoreListener loadMoreListener = new RefreshListView.OnLoadMoreListener() {
        public void onLoadMore() {
            cancelRequest("refresh");
            listView.onRefreshComplete();
            MobclickAgent.onEvent(getActivity(), "");
            if (NetworkUtils.isConnected(getActivity())) {
                loadMoreData();
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.onLoadMoreComplete();
                    }
                }, 200L);
                showNetworkError("");
            }
        }

    };
}
