/*
 * Adapts a public list of suggestion strings to list rows, each showing the text and a divider
 * line that is hidden on the last row. The filter does no matching of its own: it reports whatever
 * list `suggestions` holds at that moment, so callers change what is shown by replacing or editing
 * that list and then running the filter. A null list becomes an empty one during filtering, and
 * getCount and getItem treat null as empty.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	
	/** The  context. */
	private Context context;
	
	/** The suggestion list to display. */
	public List<String> suggestions;
	
	/**
	 * Filter that ignores the constraint and returns the current suggestion list unchanged,
	 * together with its size.
	 */
	private class SuggestFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Recreating an empty list here makes the count below 0 instead of throwing on a null
			// list.
			if (suggestions == null)
				suggestions = new ArrayList<String>();
			results.values = suggestions;
			results.count = suggestions.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A count of 0 invalidates the data set so observers treat the list as having no valid
			// data; any other count only asks them to redraw.
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
	
	/** The suggest filter. */
	private SuggestFilter filter;
	
	/** The inflater. */
	private LayoutInflater inflater;
	
	public AutoCompleteAdapter(Context context) {
		super();
		this.context = context;
		suggestions = new ArrayList<String>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	class AutoCompleteViewHolder
	{
		TextView text ;
		ImageView divider;
	}
	
	@Override
	public int getCount() {
		return suggestions == null ? 0 : suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions == null ? null : suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AutoCompleteViewHolder viewHolder ;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_autocomplete_layout, null);
			viewHolder = new AutoCompleteViewHolder() ;
			viewHolder.text = (TextView)convertView.findViewById(R.id.txtAuto);
			viewHolder.divider = (ImageView) convertView.findViewById(R.id.imgLine);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AutoCompleteViewHolder)convertView.getTag() ;
		}
		
		// Only the last row hides its divider. For example, with 3 suggestions position 2 gets
		// GONE and positions 0 and 1 get VISIBLE. Both branches are needed because a recycled row
		// keeps the visibility it had for its previous position.
		if(position == suggestions.size() - 1 )
		{
			viewHolder.divider.setVisibility(View.GONE);
		} else
		{
			viewHolder.divider.setVisibility(View.VISIBLE);
		}
		viewHolder.text.setText(suggestions.get(position));
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		// The filter is created once, on first request, and the same instance is reused
		// afterwards.
		if(filter == null)
			filter = new SuggestFilter();
		return filter;
	}

}
