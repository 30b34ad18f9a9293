/*
 * Lists search words as tappable text. A tap saves the word to search history, logs a search event
 * and starts SearchResultActivity with the word as the search_word extra.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.SearchActivity;
import com.mirevio.pad.activity.SearchResultActivity;
import com.mirevio.pad.util.AnalyticsUtil;

import java.util.List;

public class SearchWordsAdapter extends BaseListAdapter<String> {
	
	/**
	 * Fixed at construction: 0 logs taps as 热门搜索, and any other value logs them as 搜索按钮.
	 */
	private int source = 0;
	
	public SearchWordsAdapter(Context context,List<String> items,int source){
		super(context,items);
		this.source = source;
	}
	
	public static class WordViewHolder{
		public TextView text;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WordViewHolder holder = new WordViewHolder();
		// The word is captured as final so the click listener sends this row's word.
		final String word = getItems().get(position);
		
		if(view == null){
			view = inflater.inflate(R.layout.adapter_search_words_item, null);
			holder.text = (TextView) view.findViewById(R.id.tvName);
			view.setTag(holder);
		}else{
			holder = (WordViewHolder)view.getTag();
		}
		
		holder.text.setText(word);
		// The listener is set on every bind so a recycled row searches the word it now shows.
		holder.text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.saveHistory(word);
				if (source == 0) {
					AnalyticsUtil.logSearch(context, "热门搜索");
				}else{
					AnalyticsUtil.logSearch(context, "搜索按钮");
				}
				Intent intent = new Intent(context,SearchResultActivity.class);
				intent.putExtra("search_word", word);
				context.startActivity(intent);
			}
		});
		return view;
	}

}
