/*
 * Binds recommended VideoItem entries to rows showing a cover image, name, description, an
 * optional series tag and an exclusive badge. Tapping the cover plays a short animation, opens the
 * video player for that item, and logs a play view with the source string given at construction.
 * Rows are reused through a RecommendItemHolder kept in each view's tag.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.RecommendPage.VideoItem;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

/**
 * 描述:推荐视频列表适配器
 */
public class RecommendAdapter extends BaseAdapter {

	/** 列表项 */
	private List<VideoItem> items;
	/** 页面XML加载器 */
	private LayoutInflater inflater = null;
	/** 上下文 */
	private Context context;
	/** 视频点击动画 */
	private Animation clickAnimation;

	/** 详情来源 */
	private String source;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param videoItems
	 *            视频列表
	 * @param source
	 *            详情来源
	 */
	
	public RecommendAdapter(Context context, List<VideoItem> videoItems,String source) {
		// The list is stored as given, so changes made to it later appear after the next
		// notifyDataSetChanged.
		this.items = videoItems;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.source = source;
	}

	/***
	 * 获取整个列表的长度
	 * 
	 * @return int
	 */
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * 
	 * @param position
	 *            the position of the item in the list
	 * @return Object
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * 
	 * @param position
	 *            the position of the item in the list
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	/**
	 * description:得到指定位置的视图
	 * 
	 * @param position
	 *            int
	 * @param convertView
	 *            View
	 * @return View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendItemHolder childItemHolder = null;
		final VideoItem item = items.get(position);
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_recommend_hot, null);
			childItemHolder = new RecommendItemHolder();
			childItemHolder.coverView = (ImageView) convertView.findViewById(R.id.ivImage);
			childItemHolder.exclusiveIcon = (ImageView) convertView.findViewById(R.id.ivExclusive);
			childItemHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			childItemHolder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
			childItemHolder.seriesView = (TextView) convertView.findViewById(R.id.tvSeries);
			convertView.setTag(childItemHolder);
		} else {
			childItemHolder = (RecommendItemHolder) convertView.getTag();
		}
		
		ImageLoader2
		.displayImage(R.drawable.default_480x270, childItemHolder.coverView, item.image);
		// A new listener is set on every bind and captures this position's final item. A recycled
		// row therefore opens the video it now shows, never the one it showed before.
		childItemHolder.coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation is loaded on each click and stored in the shared field, which
				// keeps only the most recent one.
				clickAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_action);
				v.startAnimation(clickAnimation);
				VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
				AnalyticsUtil.logPlayView(context, source);
			}
		});
		// 绑定名称
		childItemHolder.nameView.setText(item.name);
		// 绑定描述
		childItemHolder.descView.setText(item.desc);
		// 绑定系列
		if (item.tag != null && item.tag.length() > 0) {
			// A non-empty tag is shown. A null or empty tag clears the text and uses GONE, so the
			// series line takes no space.
			childItemHolder.seriesView.setText(item.tag);
			childItemHolder.seriesView.setVisibility(View.VISIBLE);
		} else {
			childItemHolder.seriesView.setText("");
			childItemHolder.seriesView.setVisibility(View.GONE);
		}
		if (item.exclusive == null || item.exclusive.isEmpty()) {
			// A null or empty exclusive value hides the badge with INVISIBLE, which keeps its
			// space so the row layout stays the same.
			childItemHolder.exclusiveIcon.setVisibility(View.INVISIBLE);
		} else {
			childItemHolder.exclusiveIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * @return items
	 */
	public List<VideoItem> getItems() {
		return items;
	}

	/**
	 * @param items
	 *            要设置的 items
	 */
	public void setItems(List<VideoItem> items) {
		// Replaces the list without notifying. Callers must then call notifyDataSetChanged so the
		// count and rows follow the new list.
		this.items = items;
	}
	/**
	 * Row views looked up once at inflation and reused for every position the row later shows.
	 */
	public static class RecommendItemHolder{
		public ImageView coverView;
		public TextView nameView;
		public TextView descView;
		public TextView seriesView;
		public ImageView exclusiveIcon;
	}

}
