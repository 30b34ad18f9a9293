/*
 * Supplies a RecyclerView with ten identical rows, each a plain TextView built in code and filled
 * with the same fixed string, with no data source behind them.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.PlaceholderViewHolder> {

    public PlaceholderAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return 10;
    }

    @Override
    public void onBindViewHolder(PlaceholderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    /**
     * Called from onBindViewHolder; position is ignored, so every row shows the same text.
     */
    public void bindItem(PlaceholderViewHolder holder, int position) {
        holder.text.setText("哈哈哈");
    }

    /**
     * Called from onCreateViewHolder; viewType is ignored and the TextView is built with the
     * context given to the constructor rather than the parent's.
     */
    public PlaceholderViewHolder createItem(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);

        PlaceholderViewHolder holder = new PlaceholderViewHolder(view);
        return holder;
    }

    private Context context;

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public PlaceholderViewHolder(TextView view) {
            super(view);
            this.text = view;
        }

    }
}
