/*
 * Shows search suggestions in two row styles. The first suggestion, when its image is non-empty,
 * gets a rich row with cover, publish time and play count; every other row shows only the name.
 * Tapping the rich row saves the name to search history and opens the player directly. Tapping a
 * plain row saves the name and starts SearchResultActivity with it as the search_word extra.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.SearchActivity;
import com.mirevio.pad.activity.SearchResultActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.vo.SearchingData;

import java.util.List;

public class SearchSuggestionAdapter  extends BaseListAdapter<SearchingData.Data>{
	
	public SearchSuggestionAdapter(Context context,List<SearchingData.Data> items){
		super(context,items);
	}
	
	public static class SuggestionViewHolder{
		public RelativeLayout container;
		public ImageView avatar;
		public TextView name;
		public TextView year;
		public TextView actor;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		SuggestionViewHolder holder = new SuggestionViewHolder();
		final SearchingData.Data suggestion = getItems().get(position);
		// A recycled view is reused only when its layout matches the row, and the image layout is
		// recognised by a non-null avatar. If the cached avatar is null and this row needs the
		// image layout, both sides are true and a new view is inflated. If the avatar is set but a
		// plain row is wanted, both sides are false and a new view is inflated as well.
		if(null == view || (((SuggestionViewHolder) view.getTag()).avatar == null) == (position == 0 && !suggestion.image.equals(""))){
			if (position == 0 && !suggestion.image.equals("")) {
				view = inflater.inflate(R.layout.adapter_search_item, null);
				holder.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
				holder.year = (TextView) view.findViewById(R.id.tvYear);
				holder.actor = (TextView) view.findViewById(R.id.tvActor);
			}else{
				view = inflater.inflate(R.layout.adapter_search_item_more, null);
			}
			holder.name = (TextView) view.findViewById(R.id.tvName);
			holder.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
			view.setTag(holder);
		}else{
			holder = (SuggestionViewHolder)view.getTag();
		}
 
		// This repeats the test above, so avatar, year and actor are touched only when the image
		// layout is in place.
		if (position == 0 && !suggestion.image.equals("")) {
			ImageLoader2.displayImage(R.drawable.video_img_default, holder.avatar, suggestion.image);
			holder.year.setText("发布: " + suggestion.time);
			holder.actor.setText("播放: " + suggestion.playCount);
			holder.name.setText("[" + suggestion.videoType + "]  " + suggestion.name + " ");
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchActivity.saveHistory(suggestion.name);
					VideoPlayerActivity.startVideoNamed(context, suggestion.videoId, suggestion.name);
					AnalyticsUtil.logPlayView(context, "搜索建议");
				}
			});
		}else{
			holder.name.setText(suggestion.name);
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchActivity.saveHistory(suggestion.name);
					AnalyticsUtil.logSearch(context, "搜索建议");
					Intent intent = new Intent(context,SearchResultActivity.class);
					intent.putExtra("search_word", suggestion.name);
					context.startActivity(intent);
				}
			});
		}
		
		return view;
	}

}
