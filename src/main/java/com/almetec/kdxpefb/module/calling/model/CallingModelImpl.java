/*
 * Loads anchor pages and banners through BaseModel's request call and reports results as handler
 * messages. requestAnchorList keeps one running list in rooms: page 1 clears it, later pages
 * extend it, and the page size sets hasMoreData. The message carries that same live list, not a
 * copy. requestBanner builds a new banner list each time and posts it; its failures post nothing.
 * Callers must ask for page 1 before later pages, or old rows stay at the front.
 */
package com.almetec.kdxpefb.module.calling.model;

import android.os.Handler;

import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.almetec.kdxpefb.module.base.request.ApiRequest;
import com.almetec.kdxpefb.module.calling.constants.CallingCodes;
import com.almetec.kdxpefb.module.calling.data.AnchorData;
import com.almetec.kdxpefb.module.calling.data.BannerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anchor list pages and banners. Posts 2 when a page arrived (read it with getRooms), 3 when a
 * load failed and 4 with the banner list.
 */
public class CallingModelImpl extends BaseModel implements CallingListModel {
    /**
     * Sent as pageSize with every request and used as the hasMoreData threshold.
     */
    private final int pageSize = 20;
    private boolean hasMoreData = false;
    private ArrayList<AnchorData> rooms = new ArrayList<>();

    public CallingModelImpl(Handler handler) {
        super(handler);
    }

    /**
     * page counts from 1, and only page 1 resets the list. lastId goes to the server unchanged;
     * loadType is only handed back through onLoadFailed.
     */
    public void requestAnchorList(final int page, String lastId, final int loadType, int x) {
        ApiRequest req = new ApiRequest();
        req.put("pageNum", String.valueOf(page)).put("pageSize", String.valueOf(pageSize)).put("lastId", lastId)
                .setApiType(CallingCodes.API_ANCHOR_LIST).setUrl("spectator/getAnchorList.do");
        request(req, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams params, int apiType, JSONObject data) throws JSONException {
                // getJSONArray throws when result is missing, so the exception leaves callbackOk
                // before rooms is touched.
                JSONArray result = data.getJSONArray("result");
                // Page 1 replaces the list, later pages are appended.
                if (page == 1) {
                    rooms.clear();
                }
                for (int i = 0; i < result.length(); i++) {
                    rooms.add(new AnchorData(result.getJSONObject(i)));
                }
                // A full page means more may follow: 20 results gives true, 7 gives false. A final
                // page of exactly 20 still gives true, and only an empty next page sets it to
                // false.
                hasMoreData = result.length() >= pageSize;
                sendMessage(MessageUtils.getMessage(2, rooms));
            }

            @Override
            public void callbackError(BaseApiParams params, int errno) {
                // All three failure paths post message 3 with a null text and leave rooms and
                // hasMoreData unchanged.
                onLoadFailed(loadType, null);
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errno) {
                onLoadFailed(loadType, null);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
                onLoadFailed(loadType, null);
            }
        });
    }

    public void requestBanner() {
        ApiRequest req = new ApiRequest();
        req.setApiType(CallingCodes.API_BANNER_LIST).setUrl("noss/getBannerList.do");
        request(req, new IModelCallback() {
            @Override
            public void callbackOk(BaseApiParams params, int apiType, JSONObject data) throws JSONException {
                JSONArray result = data.getJSONArray("result");
                List<BannerBean> banners = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    banners.add(new BannerBean(result.getJSONObject(i)));
                }
                sendMessage(MessageUtils.getMessage(4, banners));
            }

            @Override
            public void callbackError(BaseApiParams params, int errno) {
            }

            @Override
            public void callbackResolveError(BaseApiParams params, int errno) {
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams params, int errno) {
            }
        });
    }

    @Override
    public ArrayList<AnchorData> getRooms() {
        // The live list, changed in place by every later page.
        return rooms;
    }

    public boolean hasMore() {
        return hasMoreData;
    }

    @Override
    public void onLoadFailed(int loadType, String errorMsg) {
        sendMessage(MessageUtils.getMessage(3, errorMsg));
    }
}
