/*
 * Binds each related video from a search result into one list row: a cover sized from
 * VideoListFragment's shared item width and cover heights, text lines from the video's fields, and
 * a nested grid of its child videos. The nested grid is handed to SearchWordTableAdapter when
 * layoutId is 1 and to SearchWordLineAdapter otherwise. Before that, a list flagged isMore is cut
 * and padded so its last cell lands at the "more" index those adapters expect, 11 or 5. Tapping
 * the cover or the play area opens VideoPlayerActivity for the video and logs two analytics
 * events.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果相关视频
 */
public class RelatedVideoAdapter2 extends BaseListAdapter<SearchResult.RelatedVideo> {
	
	
	public RelatedVideoAdapter2(Context context,List<SearchResult.RelatedVideo> videoList){
		super(context,videoList);
	}
	
	public static class RelatedVideoViewHolder{
		
		public RelativeLayout imageContainer;
		public ImageView image;
		public TextView updateDesc;
		public TextView videoType;
		public TextView name;
		public TextView prefix;
		public TextView player;
		public TextView desc;
		public TextView playCount;
		
		
		public GridView titleGrid;
		public GridView episodeGrid;
		
		public ImageView line;
		public RelativeLayout playContainer;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SearchResult.RelatedVideo video = getItems().get(position);
		RelatedVideoViewHolder holder = new RelatedVideoViewHolder();
		
		// A recycled view carries its holder in its tag, so the view lookups below run only when a
		// row is first inflated.
		if(view == null){
			view = inflater.inflate(R.layout.adapter_search_relative_video_item, null);
			
			holder.imageContainer = (RelativeLayout) view.findViewById(R.id.rlImage);
			holder.image = (ImageView) view.findViewById(R.id.ivImage);
			holder.updateDesc = (TextView) view.findViewById(R.id.tvUpdateDesc);
			holder.videoType = (TextView) view.findViewById(R.id.tvVideoType);
			holder.name = (TextView) view.findViewById(R.id.tvName);
			holder.prefix = (TextView) view.findViewById(R.id.tvPrefix);
			holder.player = (TextView) view.findViewById(R.id.tvPlayer);
			holder.desc = (TextView) view.findViewById(R.id.tvDesc);
			holder.playCount = (TextView) view.findViewById(R.id.tvPlayCount);
			holder.titleGrid= (GridView) view.findViewById(R.id.gvTitle);
			holder.episodeGrid = (GridView) view.findViewById(R.id.gvJishu);
			holder.line = (ImageView) view.findViewById(R.id.ivLine);
			view.setTag(holder);
		}else{
			holder = (RelatedVideoViewHolder)view.getTag();
		}
		
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.imageContainer.getLayoutParams();
		// The container is 3 pixels wider than the cover width set below, and both come from
		// VideoListFragment so rows line up with the other video grids.
		layoutParams.width = (int) (VideoListFragment.getItemWidth()+3);
		holder.imageContainer.setLayoutParams(layoutParams);
		
		android.view.ViewGroup.LayoutParams layoutParams1 = holder.image.getLayoutParams();
		layoutParams1.width = VideoListFragment.getItemWidth();
		// An orientation of 1 gets the large cover height; any other value, including 0, gets the
		// small one.
		if (video.orientation == 1) {
			layoutParams1.height = VideoListFragment.getLargeCoverHeight();
		}else{
			layoutParams1.height = VideoListFragment.getSmallCoverHeight();
		}
		
		holder.image.setLayoutParams(layoutParams1);
		
		ImageLoader2.displayImage(R.drawable.default_352x492, holder.image, video.image);
		
		holder.updateDesc.setText(video.updateDesc);
		holder.videoType.setText("["+video.videoType+"]"+" ");
		holder.name.setText(video.name);
		holder.name.setText(video.name);
		holder.prefix.setText(video.descPrefix);
		holder.player.setText(video.descStr);
		holder.desc.setText(video.desc);
		// The count is shown with a 次 suffix, e.g. 1200 becomes "1200次".
		holder.playCount.setText(video.playCount+"次");
		holder.name.setText(video.name);
		
		
		
		// The play area is looked up here rather than with the other views, so it is assigned on
		// every bind whether the row is new or recycled.
		holder.playContainer = (RelativeLayout) view.findViewById(R.id.rlPlay);
		// Listeners are replaced on each bind so that a recycled row opens the video it now shows,
		// not the one it was first inflated for.
		holder.playContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoPlayerActivity.startVideoNamed(context, video.videoId, video.name);
				AnalyticsUtil.logSearchResult(context, "去往播放页");
				AnalyticsUtil.logPlayView(context, "搜索结果");
			}
		});
		
		
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoPlayerActivity.startVideoNamed(context, video.videoId, video.name);
				AnalyticsUtil.logSearchResult(context, "去往播放页");
				AnalyticsUtil.logPlayView(context, "搜索结果");
			}
		});
		
		
		LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
		// The divider gets top and bottom margins of twice the shared spacing, e.g. a spacing of
		// 10 gives 20 above and 20 below.
		layoutParams4.setMargins(0, VideoListFragment.getSpacing()*2, 0, VideoListFragment.getSpacing()*2);
		
		// Only one grid is visible per row: layoutId 1 shows the episode grid of table cells, and
		// any other value shows the title grid of line rows.
		if(video.layoutId == 1){
			holder.titleGrid.setVisibility(View.GONE);
			holder.episodeGrid.setVisibility(View.VISIBLE);
			if(video != null && video.videos != null){
				if (video.isMore == 1) {
					// The trimmed list is written back onto the video, so later binds see 12
					// items. Since 12 is still at least 11, the cut repeats with the same result.
					// For example, 20 items become the first 11 plus a copy of the first, and
					// SearchWordTableAdapter draws index 11 as its "more" cell.
					if (video.videos.size() >= 11) {
						// 保留前11项，末尾再追加一项作为“更多”入口
						video.videos = new ArrayList<>(video.videos.subList(0, 11));
						video.videos.add(video.videos.get(0));
					}
				}
			}
			
			
			// The adapter also gets the parent video's id and name, which its "more" cell opens.
			SearchWordTableAdapter searchWordTableAdapter = new SearchWordTableAdapter(context, video.videos, video.videoId, video.name);
			holder.episodeGrid.setAdapter(searchWordTableAdapter);
		}else{
			holder.titleGrid.setVisibility(View.VISIBLE);
			holder.episodeGrid.setVisibility(View.GONE);
			if(video != null && video.videos != null){
				if (video.isMore == 1) {
					// Same cut for line rows with 5 kept: 8 items become the first 5 plus a copy
					// of the first, and SearchWordLineAdapter treats index 5 as "more". Lists
					// shorter than 5, or any list whose isMore is not 1, pass through unchanged.
					if (video.videos.size() >= 5) {
						// 保留前5项，末尾再追加一项作为“更多”入口
						video.videos = new ArrayList<>(video.videos.subList(0, 5));
						video.videos.add(video.videos.get(0));
					}
				}
			}
			SearchWordLineAdapter searchWordLineAdapter = new SearchWordLineAdapter(context, video.videos, video.videoId, video.name);
			holder.titleGrid.setAdapter(searchWordLineAdapter);
		}
		return view;
	}

}
