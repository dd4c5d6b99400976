/*
 * Pages of banner ads for a ViewPager: each page is a SimpleDraweeView made on demand and removed
 * when the pager drops it, and taps go to the given handler.
 */
package com.almetec.kdxpefb.module.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.almetec.kdxpefb.bean.Ad;

import java.util.List;

/** One page per ad, showing its image; a tap sends message 33 with the Ad to the handler. */
public class BannerPagerAdapter extends PagerAdapter {

    private Activity activity;
    private Handler handler;
    private List<Ad> ads;

    public BannerPagerAdapter(Activity activity, Handler handler, List<Ad> ads) {
        this.activity = activity;
        this.handler = handler;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        // Reads the live list; after changing it, call notifyDataSetChanged or the pager keeps the
        // old count.
        return ads.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Ad ad = ads.get(position);
        SimpleDraweeView imageView = new SimpleDraweeView(activity);
        // CENTER_CROP fills the page and crops the overflow while keeping the aspect ratio.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        imageView.setImageURI(ad.getImageUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handled on the handler's thread, not in this listener.
                handler.obtainMessage(33, ad).sendToTarget();
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
