/*
 * Supplies the pages of a looping banner carousel: getCount reports Integer.MAX_VALUE so the pager
 * can keep scrolling, and instantiateItem maps each page position back onto the item list with a
 * modulo. Each page inflates a layout and loads the item's image over a placeholder. A click on
 * the image animates it, opens the video player for that item and logs an analytics event. Pages
 * are added to and removed from the ViewPager directly, and each page's view is also its key
 * object.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.RecommendPage.FlashItem;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

/**
 * 首页轮播
 * 
 */
public class BannerPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    private List<FlashItem> items;

    public BannerPagerAdapter(Context context, List<FlashItem> items) {
        super();
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The list must be non-empty, since the modulo divides by its size. With 3 items, position
        // 7 maps to index 1.
        final FlashItem item = items.get(position % items.size());
        View layout = inflater.inflate(R.layout.part_main_flash, null);
        ImageView ivPic = (ImageView) layout.findViewById(R.id.ivPic);
        // On OutOfMemoryError the load is retried once after requesting garbage collection. A
        // second failure is only printed, and the page is still added and returned.
        try {
            ImageLoader2.displayImage(R.drawable.shape_banner_default, ivPic, item.image);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                ImageLoader2.displayImage(R.drawable.shape_banner_default, ivPic, item.image);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
            }
        }
        ivPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerClick(item, v);
                // The label is 1-based, so position 7 with 3 items logs "banner2".
                AnalyticsUtil.logPlayView(context, "banner" + ((position % items.size()) + 1)); 
            }
        });

        ((ViewPager) container).addView(layout, 0);
        return layout;
    }

    @Override
    public int getCount() {
        // Reports an effectively endless page count. The real item for any position comes from the
        // modulo in instantiateItem.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
    
    /**
     * 播放轮播对应的视频
     */
    private void onBannerClick(FlashItem item, View button) {
        // The animation runs on the clicked image before the player is opened.
        button.startAnimation(AnimationUtils.loadAnimation(context,R.anim.alpha_action));
        VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
    }
}
