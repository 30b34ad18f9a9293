/*
 * Draws the episode cells nested inside a related-video result, each showing a child video's name
 * and opening that video on tap. The cell at index 11 uses a separate "more" layout and opens the
 * parent video, whose id and name come from the constructor. RelatedVideoAdapter2 pads flagged
 * lists to 12 items so that this index is present. Both kinds of tap log the same two analytics
 * events.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.SearchResult;
import com.mirevio.pad.util.AnalyticsUtil;

import java.util.List;

public class SearchWordTableAdapter extends BaseListAdapter<SearchResult.Video>{
	
	private int videoId;
	private String videoName;
	
	public SearchWordTableAdapter(Context context,List<SearchResult.Video> videoList,int videoId,String videoName){
		super(context,videoList);
		this.videoId = videoId;
		this.videoName = videoName;
	}
	
	public static class WordTableViewHolder{
		public RelativeLayout container;
		public TextView text;
	}	

	@Override
	public int getViewTypeCount() {
		// With two view types, a recycled "more" view is only handed back for position 11, so
		// getView can reuse a recycled view without checking its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 11 ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final SearchResult.Video video = getItems().get(position);
		WordTableViewHolder holder = new WordTableViewHolder();
		
		if(view == null){
			if(position == 11){
				view = inflater.inflate(R.layout.item_search_word_table_more, null);
			}else{
				view = inflater.inflate(R.layout.item_search_word_table, null);
			}
			holder.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
			holder.text = (TextView) view.findViewById(R.id.tvText);
			view.setTag(holder);
		}else{
			holder = (WordTableViewHolder)view.getTag();
		}
		
		// The "more" cell keeps its layout's own text; only regular cells get a name.
		if(position == 11){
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
			holder.text.setText(video.name);
		}
		
		return view;
	}

}
