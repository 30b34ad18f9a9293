/*
 * Draws the title rows nested inside a related-video result, one row per child video with its
 * publish time and name. Index 5 is a "more" row that opens the parent video, whose id and name
 * are fixed at construction. RelatedVideoAdapter2 pads a flagged list to 6 items so that this
 * index exists. Every tap opens VideoPlayerActivity and logs the same two events.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.util.AnalyticsUtil;

import java.util.List;

public class SearchWordLineAdapter extends BaseListAdapter<SearchResult.Video> {
	
	/**
	 * The parent video's id and name, used only by the "more" row.
	 */
	private int videoId;
	private String videoName;
	
	public SearchWordLineAdapter(Context context,List<SearchResult.Video> videoList,int videoId,String videoName){
		super(context,videoList);
		this.videoId = videoId;
		this.videoName = videoName;
	}
	
	public static class WordLineViewHolder{
		
		public LinearLayout container;
		public TextView publishTime;
		public TextView text;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SearchResult.Video video = getItems().get(position);
		WordLineViewHolder holder = new WordLineViewHolder();
		
		// Example: a view that was the "more" row has a null publishTime. Reused at position 2,
		// the test is false != true, so a regular row is inflated. Reused at position 5, both
		// sides are true and the view is kept.
		if(view == null || (position == 5) != (((WordLineViewHolder) view.getTag()).publishTime == null)){
			// The layout is picked by position, and a reused view of the other layout is inflated
			// anew. The "more" layout has no publish time, so publishTime is set only for regular rows.
			if(position == 5){
				view = inflater.inflate(R.layout.item_search_word_line_more, null);
			}else{
				view = inflater.inflate(R.layout.item_search_word_line, null);
				holder.publishTime = (TextView) view.findViewById(R.id.tvPublishTime);
			}
			holder.container = (LinearLayout) view.findViewById(R.id.llContainer);
			holder.text = (TextView) view.findViewById(R.id.tvText);
			view.setTag(holder);
		}else{
			holder = (WordLineViewHolder)view.getTag();
		}
		
		if(position == 5){
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoPlayerActivity.startVideoNamed(context, videoId, videoName);
					AnalyticsUtil.logSearchResult(context, "去往播放页");
					AnalyticsUtil.logPlayView(context, "搜索结果");
				}
			});
		}else{
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoPlayerActivity.startVideoNamed(context, video.videoId, video.name);
					AnalyticsUtil.logSearchResult(context, "去往播放页");
					AnalyticsUtil.logPlayView(context, "搜索结果");
				}
			});
			
			// Appending an empty string turns publishTime into text whatever its type.
			holder.publishTime.setText(video.publishTime+"");
			holder.text.setText(video.name);
		}
		return view;
	}

}
