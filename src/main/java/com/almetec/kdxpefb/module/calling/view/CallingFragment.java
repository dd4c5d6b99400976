/*
 * Shows a pull-to-refresh list of anchors with an optional banner header, driving a
 * CallingModelImpl that reports back through this fragment's Handler. Refresh and reload reset to
 * page 1 and go through requestData, while load-more raises pageNum and asks the model directly,
 * passing the last row's user id as lastId. Handler message 2 renders the rows and sets whether
 * more can load, message 3 rolls back a failed page, and message 4 installs the banner. Tapping a
 * row opens that user's home, and tapping a banner opens a photo viewer or an embedded web page.
 */
package com.almetec.kdxpefb.module.calling.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.NetworkUtil;
import com.bumptech.glide.Glide;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.activity.BaseWithRedActivity;
import com.almetec.kdxpefb.bean.Pic;
import com.almetec.kdxpefb.module.base.activity.EmbedHtmlActivity;
import com.almetec.kdxpefb.module.calling.adapter.CallingListAdapter;
import com.almetec.kdxpefb.module.calling.data.AnchorData;
import com.almetec.kdxpefb.module.calling.data.BannerBean;
import com.almetec.kdxpefb.module.calling.model.CallingModelImpl;
import com.almetec.kdxpefb.module.calling.view.xbanner.XBanner;
import com.almetec.kdxpefb.module.calling.wedgit.EmptyView;
import com.almetec.kdxpefb.module.user.activity.PhotoDetailActivity;
import com.almetec.kdxpefb.utils.PluginManager;

import frame.view.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallingFragment extends Fragment implements CallingListAdapter.OnItemClickListener {
    private RefreshListView listView = null;
    private EmptyView emptyView;
    private ClickControlUtil clickControl = null;
    private CallingListAdapter adapter = null;
    /**
     * Current page, starting at 1; onLoadMore raises it before requesting and a failure message
     * steps it back, so it tracks the last page the list shows.
     */
    private int pageNum = 1;
    /**
     * Set from the last row on each message 2 and sent with every request, page-1 requests
     * included.
     */
    private String lastId = "";//拉取列表的最后一个id

    //banner相关
    private View bannerView;//banner的container
    private XBanner banner;

    //加载的类型
    private final static int LOAD_DEFAULT = 1;//默认
    /**
     * Static, so the value is shared by every instance of this fragment and outlives any one of
     * them; onPause sets it to 3, and the next refresh, reload or load-more overwrites it.
     */
    public static int sLoadType = LOAD_DEFAULT;
    private CallingModelImpl model = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ArrayList<AnchorData> rooms = model.getRooms();
                    // An empty first page shows empty view type 1; on later pages the existing
                    // rows stay and the empty view is hidden.
                    if (pageNum == 1 && rooms.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setNoDataType(1);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    if (rooms.size() > 0) {
                        // Remembers the last row's user id so that the next load-more request can
                        // continue from it.
                        lastId = rooms.get(rooms.size()-1).getUserId();
                    }
                    adapter.setData(rooms);

                    // Page 1 ends a refresh and scrolls to the top; any later page ends a
                    // load-more instead.
                    if (LOAD_DEFAULT == pageNum) {
                        listView.onRefreshComplete();
                        listView.setSelection(0);
                    } else {
                        listView.onLoadMoreComplete();
                    }
                    listView.setData(model.hasMore());
                    listView.setCanLoadMore(model.hasMore());

                    break;
                case 3:
                    // The failure state is applied 500 ms later. On page 1 it shows empty view
                    // type 3; on later pages it hides the empty view and steps pageNum back.
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (pageNum == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setNoDataType(3);
                                listView.onRefreshComplete();
                            } else {
                                pageNum--;
                                emptyView.setVisibility(View.GONE);
                                listView.onLoadMoreComplete();
                            }
                        }
                    }, 500L);
                    break;
                case 4:
                    // The banner is removed only when the list holds more than one header, so a
                    // later banner message replaces the earlier banner instead of stacking a
                    // second one.
                    if (listView.getHeaderViewsCount() > 1) {
                        listView.removeHeaderView(bannerView);
                    }
                    // msg.obj is cast unchecked, and a null or empty list adds no banner header.
                    final List<BannerBean> banners = (List<BannerBean>) msg.obj;
                    if (banners != null && banners.size() != 0) {
                        listView.addHeaderView(bannerView);
                        banner.setData(banners, null);
                        // The lambdas capture this banners list, so each image load and click uses
                        // the list from the message that installed them.
                        banner.setmAdapter((banner, view, position) -> loadBannerImage(banners, banner, view, position));
                        banner.setOnItemClickListener((banner, position) -> onBannerClick(banners, banner, position));
                    }
                    break;
                default:
                    break;
            }
        }

        private void loadBannerImage(List<BannerBean> banners, XBanner banner, View view, int position) {
            Glide.with(getContext()).load(banners.get(position).picture).into((ImageView) view);
        }

        private void onBannerClick(List<BannerBean> banners, XBanner banner, int position) {
            BannerBean bean = banners.get(position);
            // jumpType 0 wraps the banner in a one-item picture list for the photo viewer, using
            // the picture as thumbnail and linkUrl as the full image; every other value opens
            // linkUrl as a web page.
            if (bean.jumpType == 0) {//图片地址
                List<Pic> pics = new ArrayList<>();
                Pic pic = new Pic();
                pic.setId(0);
                pic.setThumbUrl(bean.picture);
                pic.setUrl(bean.linkUrl);
                pics.add(pic);
                Intent intent = new Intent(getActivity(),
                        PhotoDetailActivity.class);
                intent.putExtra("listphoto", (Serializable) pics);
                intent.putExtra("p", 0);
                intent.putExtra("showBottom",
                        1);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            } else {//H5
                if (!bean.linkUrl.startsWith("http") && !bean.linkUrl.startsWith("https")) {
                    bean.linkUrl = "http://" + bean.linkUrl;
                }
                Intent intent = new Intent(getActivity(), EmbedHtmlActivity.class);
                intent.putExtra("title", bean.webTitle);
                intent.putExtra("html", bean.linkUrl);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        // clickControl, model and adapter are created only once and reused when the view is
        // recreated, so the list keeps its adapter and the model keeps its handler.
        if (clickControl == null) {
            clickControl = new ClickControlUtil();
        }
        if (model == null) {
            model = new CallingModelImpl(handler);
        }
        View view = inflater.inflate(R.layout.plugin_fgt_list_layout, null);
        listView = view.findViewById(R.id.plugin_fgt_refresh_lv);
        emptyView = view.findViewById(R.id.plugin_fgt_no_data_layout);
        // Tapping the empty view restarts from page 1, the same as a pull-to-refresh.
        emptyView.setOnClickForEmptyView(() -> reloadFirstPage());
        listView.setCanRefresh(true);
        // Load-more starts off and is turned on by message 2 only while the model reports more
        // data.
        listView.setCanLoadMore(false);
        if (adapter == null) {
            adapter = new CallingListAdapter(getActivity());
            adapter.setOnItemClickListener(this);
        }
        listView.setAdapter(adapter);
        bindListeners();


        // The banner exists only when config "sp_banner" is 1. onResume and onStop repeat this
        // check, and also need banner, which stays null when the config turns 1 later.
        if (1 == PluginManager.getInstance().getConfig().getInt("sp_banner", 0)) {
            initBanner(inflater);
            //获取banner
            model.requestBanner();
        }
        return view;
    }

    private void reloadFirstPage() {
        sLoadType = LOAD_DEFAULT;
        pageNum = 1;
        requestData(sLoadType);
    }

    private void initBanner(LayoutInflater inflater) {
        bannerView = inflater.inflate(R.layout.hall_fgt_banner_layout, null);
        banner = bannerView.findViewById(R.id.plugin_fgt_banner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-refresh happens only while the plugin flag is set; onItemClick clears it before
        // leaving, so returning from another home skips the refresh unless something sets the flag
        // again.
        if (PluginManager.getInstance().isInPlugin()){
            listView.autoRefresh();
            if (1 == PluginManager.getInstance().getConfig().getInt("sp_banner", 0) && banner != null) {
                banner.startAutoPlay();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sLoadType = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (1 == PluginManager.getInstance().getConfig().getInt("sp_banner", 0) && banner != null) {
            banner.stopAutoPlay();
        }
    }

    private void bindListeners() {
        listView.setOnRefreshListener(() -> onRefresh());
        listView.setOnLoadListener(this::onLoadMore);
    }

    private void onRefresh() {
        sLoadType = LOAD_DEFAULT;
        pageNum = 1;
        requestData(sLoadType);
    }
    private void onLoadMore() {
        // Without a network, pageNum is left alone and the load-more spinner is stopped after 200
        // ms; with one, pageNum is raised first (for example, 2 becomes 3), and a later failure
        // message steps it back to 2.
        if(NetworkUtil.isNetworkAvaliable(getActivity())){
            sLoadType = 5;
            pageNum = pageNum + 1;
            model.requestAnchorList(pageNum, lastId, sLoadType, 0);
        } else {
            handler.postDelayed(() -> stopLoadMore(), 200L);
        }
    }

    private void stopLoadMore(){
        listView.onLoadMoreComplete();
    }

    /**
     * 请求服务器数据
     *
     * @param type
     */
    private void requestData(int type) {
        // Every call here requests page 1, whatever the caller set. Without a session nothing is
        // requested and the refresh is stopped.
        if(NetworkUtil.isNetworkAvaliable(getActivity())){
            if (!TextUtils.isEmpty(HostCommUtils.getInstance().getSession())) {
                pageNum = 1;
                model.requestAnchorList(pageNum, lastId, type, 0);
            } else {
                Log.e("HallFragment", " session :  null");
                handler.postDelayed(() -> stopRefresh(), 200L);
            }
        } else {
            handler.postDelayed(() -> stopRefresh(), 200L);
        }
    }

    private void stopRefresh(){
        listView.onRefreshComplete();
    }

    @Override
    public void onItemClick(int position, AnchorData data) {
        // The tap is ignored when checkClickLock returns true; otherwise the host activity is cast
        // to BaseWithRedActivity, so the fragment must sit in one.
        if (!clickControl.checkClickLock()) {
            PluginManager.getInstance().setInPlugin(false);
            Bundle b = new Bundle();
            b.putString("userId", data.getUserId());
            b.putInt("type", 2);
            b.putBoolean("isFromLive", false);
            PluginManager.getInstance().openOthersHome((BaseWithRedActivity) getActivity(), b);
        }
    }

    /**
     * fragment重载数据
     *
     */
    public void reload() {
        // listView is null until onCreateView has run, so a reload before the view exists does
        // nothing.
        if (listView != null) {
            sLoadType = LOAD_DEFAULT;
            pageNum = 1;
            requestData(sLoadType);
        }
    }
}
