/*
 * Puts a ViewPager inside a frame, one page per model. An inner PagerAdapter builds each page on
 * demand as a cropped ImageView, wires its tap to the item listener and asks the XBannerAdapter to
 * load the picture. setData and setmAdapter both reattach that pager adapter, so the pages rebuild
 * with the new models or loader. Auto play is a Runnable that reposts itself on this view's queue,
 * so only stopAutoPlay ends it.
 */
package com.almetec.kdxpefb.module.calling.view.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture pager. Each page is an ImageView filled by the XBannerAdapter; a page tap reports its
 * position; auto play moves to the next page every 3 s.
 */
public class XBanner extends FrameLayout {
    private ViewPager pager;
    /**
     * Starts empty, so the pager has no pages until setData.
     */
    private List<?> models = new ArrayList<>();
    private XBannerAdapter mAdapter;
    private OnItemClickListener itemClickListener;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (models.size() > 0) {
                // Wraps around: with 4 models, page 3 goes to (3+1)%4 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % models.size());
            }
            // Reposts even when there are no models, so the loop keeps running until stopAutoPlay
            // removes it.
            postDelayed(this, 3000);
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // position is captured when the page is created, and the listener receives it as the
            // index into models.
            image.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(XBanner.this, position);
                }
            });
            if (mAdapter != null) {
                mAdapter.loadBanner(XBanner.this, image, position);
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<?> models, List<String> tips) {
        this.models = models;
        // Setting the adapter again rebuilds the pages.
        pager.setAdapter(pagerAdapter);
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.mAdapter = adapter;
        pager.setAdapter(pagerAdapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void startAutoPlay() {
        // Removing first keeps a second start from running two loops at once.
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, 3000);
    }

    public void stopAutoPlay() {
        removeCallbacks(autoPlayTask);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }
}
