/*
 * Fills cells for the other videos of a search result, each with a small cover sized from
 * VideoListFragment, the name, the publish time and the play count. A tap on the cover opens
 * VideoPlayerActivity. The analytics labels it logs depend on source, which callers set with
 * setSource after construction.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

public class SearchOtherVideoAdapter extends BaseListAdapter<SearchResult.OtherVideo>{
	
	/**
	 * The default of 0 logs a tap as a search result; any other value logs it under the 大家都在看
	 * labels.
	 */
	private int source = 0;
	
	public SearchOtherVideoAdapter(Context context,List<SearchResult.OtherVideo> videoList){
		super(context,videoList);
	}
	
	
	/**
	 * The value is read when a cover is clicked, not when the cell is bound, so a change also
	 * applies to rows already on screen.
	 */
	public void setSource(int source){
		this.source = source;
	}
	
	public static class OtherVideoViewHolder{
		
		public ImageView image; 
		public TextView name; 
		public TextView publishTime; 
		public TextView playCount; 

	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SearchResult.OtherVideo video = getItems().get(position);	
		OtherVideoViewHolder holder = new OtherVideoViewHolder();
		
		if(view == null){
			view = inflater.inflate(R.layout.item_search_other_video, null);
			holder.image = (ImageView) view.findViewById(R.id.ivImage);
			holder.name = (TextView) view.findViewById(R.id.tvName);
			holder.publishTime = (TextView) view.findViewById(R.id.tvPublishTime);
			holder.playCount = (TextView) view.findViewById(R.id.tvPlayCount);
			view.setTag(holder);
		}else{
			holder = (OtherVideoViewHolder) view.getTag();
		}
        
		// Every cell uses the small cover height, with no switch on orientation.
		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        layoutParams.width = VideoListFragment.getItemWidth();
        layoutParams.height = VideoListFragment.getSmallCoverHeight();
        holder.image.setLayoutParams(layoutParams);
		
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoPlayerActivity.startVideoNamed(context, video.videoId, video.name);
				if (source == 0) {
					AnalyticsUtil.logSearchResult(context, "去往播放页");
					AnalyticsUtil.logPlayView(context, "搜索结果");
				}else{
					AnalyticsUtil.logSearchResult(context, "大家都在看");
					AnalyticsUtil.logPlayView(context, "大家都在看");
				}
			}
		});
		
		ImageLoader2.displayImage(R.drawable.default_352x198, holder.image, video.image);
		// The trailing space is part of the shown name; publish time and play count get 发布 and 播放
		// prefixes.
		holder.name.setText(video.name + " ");
		holder.publishTime.setText("发布: "+video.publishTime);
		holder.playCount.setText("播放: "+video.playCount);
		
		return view;
	}

}
