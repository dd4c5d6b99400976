/*
 * Shows a pull-to-refresh list of rooms and lets the user pay for and enter one. Each user action
 * calls a method on the model, which is built with this fragment's handler, and the handler
 * switches on msg.what to update the list, the empty view and the toasts. Entering a room runs in
 * this order: tap, getBroadcastCost, the coin dialog when the cost is positive, goToRoom, and then
 * PluginManager opens the room with the returned enter id. The fields page, selectedPosition and
 * coins carry state between these steps, so each must be set before the reply that reads it
 * arrives.
 */
package com.almetec.kdxpefb.module.calling.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.NetworkUtil;
import com.boblive.host.utils.common.OtherUtilities;
import com.almetec.kdxpefb.R;
import com.almetec.kdxpefb.module.calling.adapter.VideoDatingAdapter;
import com.almetec.kdxpefb.module.calling.data.VideoDatingData;
import com.almetec.kdxpefb.module.calling.model.VideoDatingModeImpl;
import com.almetec.kdxpefb.module.calling.wedgit.EmptyView;
import com.almetec.kdxpefb.utils.EnterRoomDialog;
import com.almetec.kdxpefb.utils.Logger;
import com.almetec.kdxpefb.utils.PluginManager;

import frame.view.RefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频相亲(房间列表)
 */
public class VideoDatingFragment extends frame.base.BaseFragment {
	//上次点击时间，用于防止快速点击(间隔1.5秒)
	private long lastClickTime = 0;
	//当前页码
	private int page = 1;
	//内容列表
	private RefreshListView listView;
	//列表适配器
	private VideoDatingAdapter adapter;
	//空数据空白页面
	private EmptyView emptyView;
	//被点击的房间在list中的position
	private int selectedPosition;
	//进房价格
	private int coins;
	//进入房间时的支付dialog
	private EnterRoomDialog coinDialog;
	//model类
	private VideoDatingModeImpl model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	//初始化view
	private View initView(LayoutInflater inflater) {
		// The model and adapter are created only once, so when the view is rebuilt it reattaches
		// to the same handler and the same rows.
		if (model == null){
			model = new VideoDatingModeImpl(handler);
		}
		View v = inflater.inflate(R.layout.yh_nearby_fragment_video_dating, null);
		emptyView = v.findViewById(R.id.plugin_fgt_no_data_layout);
		listView = v.findViewById(R.id.plugin_fgt_refresh_lv);
		emptyView.setOnClickForEmptyView(() -> onEmptyClick());

		listView.setCanRefresh(true);
		// Load-more stays off until a successful reply turns it on from model.hasMore().
		listView.setCanLoadMore(false);
		if (adapter == null){
			adapter = new VideoDatingAdapter(getContext());
		}
		listView.setAdapter(adapter);
	    listView.setDividerHeight(DpSpPxSwitch.dp2px(getContext(), 12));
		bindListeners();
		return v;
	}

	//emptyView点击事件
	private void onEmptyClick() {
		page = 1;
		loadFirstPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		model.cancelCurrentRequest();
	}

	//初始化listener
	private void bindListeners() {
		listView.setOnRefreshListener(()->onRefresh());
		listView.setOnLoadListener(()->loadNextPage());
		listView.setOnItemClickListener((parent, view, position, id)-> onItemClick(parent, view, position, id));
	}
	
	//listView 刷新
	private void onRefresh(){
		page = 1;
		loadFirstPage();
	}

	//listView 加载更多
	private void loadNextPage() {
		// Page is advanced only when a request is really sent. Without a network the load-more
		// indicator is closed after 200 ms and page is left as it was, so the next attempt asks
		// for the same page.
		if (NetworkUtil.isNetworkAvaliable(getContext())) {
			page++;
			// Pages hold 20 rooms each, and a failure reply for this page steps page back again in
			// the handler.
			model.loadRoomList(page,20);
		} else {
			handler.postDelayed(()->finishLoadMore(),200);
		}
	}

	//完成加载更多
	private void finishLoadMore(){
		listView.onLoadMoreComplete();
	}
	
	//listItem点击事件
	private void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Taps within 1.5 s of the last accepted tap are dropped, so a double tap does not start
		// two cost requests.
		if (isFastClick(1500)) {
			return;
		}
		//请求进房价格
		selectedPosition = position - 1;
		model.getBroadcastCost();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		listView.resume();
	}
	
	//加载第一页数据
	public void loadFirstPage(){
		if (NetworkUtil.isNetworkAvaliable(getContext())) {
			page = 1;
			model.loadRoomList(page,20);
			// An open dialog is closed because its confirm reads adapter.getList() at
			// selectedPosition, and the new list may hold a different room there.
			if (coinDialog != null && coinDialog.isShowing()) {
				coinDialog.dismiss();
			}
		} else {
			// Without a network no request is made, and the refresh indicator is just ended after
			// 200 ms.
			handler.postDelayed(()->finishRefresh(),200);
		}
	}

	//完成刷新
	private void finishRefresh(){
		listView.onRefreshComplete();
	}

	//判断是否快速点击
	private boolean isFastClick(int duration){
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Math.abs also counts a clock set back by less than duration as a fast click.
		if (Math.abs(timeD) < duration) {
			return true;
		}
		// lastClickTime moves only on an accepted click. With 1500 ms, taps at t, t+1000 and
		// t+1600 give accept, drop, accept.
		lastClickTime = time;
		return false;
	}
	
	//列表已初始化时加载第一页
	public void loadFirstPageIfReady(){
		// listView and model are both created in initView, so a non-null listView means the model
		// exists too. Unlike loadFirstPage, this skips the network check and leaves any coin
		// dialog open.
		if(listView == null){
			return;
		}
		page = 1;
		model.loadRoomList(page,20);
	}

	/**
	 * Builds the dialog once and reuses it, and later calls only refresh the cost text, avatar and
	 * nickname for the current selectedPosition. For mCost 30 the cost line reads "(30银币/分)".
	 */
	public void showCoinDialog(int mCost) {
		if (coinDialog != null && coinDialog.isShowing()) {
			coinDialog.dismiss();
		}
		if (coinDialog == null){
			coinDialog = new EnterRoomDialog(getActivity());
			coinDialog.setCostText("(" + mCost + "银币/分)");
			coinDialog.setAvatar(adapter.getList().get(selectedPosition).getAnchorAvatar());
			coinDialog.setNickname(adapter.getList().get(selectedPosition).getAnchorNickname());
			coinDialog.setOnButtonClickListener(new EnterRoomDialog.OnButtonClickListener() {
				@Override
				public void onConfirm() {
					// selectedPosition is read when confirm is tapped, not when the dialog was
					// built, so the reused dialog enters whichever room was chosen last.
					if ((getActivity() instanceof LoadingStateListener)) {
						((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_LOADING);
					}
					model.goToRoom(String.valueOf(adapter.getList().get(selectedPosition).getRoomId()),
							HostCommUtils.getInstance().getmUserMode().getId(),
							adapter.getList().get(selectedPosition).getAnchorId());
				}

				@Override
				public void onCancel() {

				}
			});
		}else {
			coinDialog.setCostText("(" + mCost + "银币/分)");
			coinDialog.setNickname(adapter.getList().get(selectedPosition).getAnchorNickname());
			coinDialog.setAvatar(adapter.getList().get(selectedPosition).getAnchorAvatar());
		}
		coinDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes with no case here fall through to Handler's own handleMessage.
			switch (msg.what) {
				case 1://请求失败
					// Page 1 means the reply belongs to a refresh. Any other page means it belongs
					// to load-more, and the page is stepped back so the next load-more asks for it
					// again.
					if(page == 1){
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setNoDataType(3);
						listView.onRefreshComplete();
					}else {
						page--;
						emptyView.setVisibility(View.GONE);
						listView.onLoadMoreComplete();
					}
					break;
				case 33:
				case 34://网络异常
					if ((getActivity() instanceof LoadingStateListener)) {
						((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_DEFAULT);
					}
					showToast("网络异常，请稍后再试!");
					break;
				case 2://请求成功
					{
						ArrayList<VideoDatingData> list = model.getRooms();
						// The empty view appears only on page 1 with no rooms, and an empty
						// load-more reply never shows it.
						if(page == 1 && list.size() == 0){
							emptyView.setVisibility(View.VISIBLE);
							emptyView.setNoDataType(1);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						adapter.setList(list);
						// Only a refresh scrolls back to the top.
						if(1 == page){
							listView.onRefreshComplete();
							listView.setSelection(0);
						}else{
							listView.onLoadMoreComplete();
						}
						// hasMore sets the footer state and also decides whether load-more stays
						// enabled.
						listView.setData(model.hasMore());
						listView.setCanLoadMore(model.hasMore());
					}
					break;
				case 8://获取进房价格
					String costText = (String) msg.obj;
					// An empty cost text does nothing but log.
					if (!TextUtils.isEmpty(costText)) {
						coins = Integer.parseInt(costText);
						// A cost text of "30" stores coins = 30 and shows the dialog, while 0 or
						// less skips the dialog and requests entry right away. coins is kept for
						// case 3, which passes it on as mCost.
						if(coins > 0) {
							showCoinDialog(coins);
						} else {
							if ((getActivity() instanceof LoadingStateListener)) {
								((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_LOADING);
							}
							model.goToRoom(String.valueOf(adapter.getList().get(selectedPosition).getRoomId()),
									HostCommUtils.getInstance().getmUserMode().getId(),
									adapter.getList().get(selectedPosition).getAnchorId());
						}
					}
					Logger.d("VideoDating", "MSG_WHAT_ROOM_CLOSE-------getFirstPageData");
					break;
				case 3://进入房间成功
					if ((getActivity() instanceof LoadingStateListener)) {
						((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_DEFAULT);
					}
					JSONObject jsonObject = (JSONObject) msg.obj;
					// The reply must carry an "id". If it does not, the exception is printed and
					// no room opens, though the loading state has already been reset.
					try {
						String enterId = jsonObject.getString("id");
						Bundle args = new Bundle();
						// The room id comes from the row at selectedPosition, not from the reply.
						args.putLong("roomId", adapter.getList().get(selectedPosition).getRoomId());
						args.putString("enterId", enterId);
						args.putInt("mCost", coins);
						PluginManager.getInstance().openVideoDating(getContext(), args);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 4://错误提示
					if ((getActivity() instanceof LoadingStateListener)) {
						((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_DEFAULT);
					}
					String msgStr = (String) msg.obj;
					OtherUtilities.showToastText(getContext(), msgStr);
					break;

				case 17:
					// 留言显示
					String message = (String) msg.obj;
					if (!TextUtils.isEmpty(message)) {
						OtherUtilities.showToastText(getActivity(), message);
					}
					break;
				case 55://房间已关闭
					if ((getActivity() instanceof LoadingStateListener)) {
						((LoadingStateListener) getActivity()).setLoadingState(LoadingStateListener.LOADING_STATE_DEFAULT);
					}
					String text = (String) msg.obj;
					showToast(text);
					// Reloading page 1 drops the closed room from view and, when online, also
					// closes an open coin dialog.
					loadFirstPage();
					Logger.d("VideoDating", "MSG_WHAT_ROOM_CLOSE-------getFirstPageData");
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	//定义加载状态监听
	public interface LoadingStateListener {
		int LOADING_STATE_DEFAULT = 2;
		int LOADING_STATE_LOADING = 1;

		void setLoadingState(int state);
	}
}
