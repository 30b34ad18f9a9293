/*
 * A centred LinearLayout that shows each view from an Adapter without scrolling or recycling;
 * setAdapter fills it, and addMore appends one extra inflated image with a click listener after
 * the items.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirevio.pad.R;

public class CustomListView extends LinearLayout 
{
	private Adapter adapter;
  private Context context;
  public CustomListView(Context context) 
	{
		super(context);
		this.context=context;
		setGravity(Gravity.CENTER);
	}

	public CustomListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context=context;
		setGravity(Gravity.CENTER);
	}

	public Adapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(Adapter a)
	{
		this.adapter=a;
		bindLinearLayout();
	}

	public void addMore(String URL_More, OnClickListener listener)
	{
	  
	  LayoutInflater inflaterView = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	  ImageView ivMore = (ImageView)inflaterView.inflate(R.layout.part_recommend_more, null);
    ivMore.setOnClickListener(listener);
    this.addView(ivMore);
  }
	
  /**
   * Each view is built with no convertView, tagged with its position and inserted at that index,
   * so item 0 goes to index 0 ahead of any child already present; a second call adds a fresh set
   * without removing the old views.
   */
  public void bindLinearLayout()
  {  
    int count = adapter.getCount();  
      
    // 获得适配器中第i个view  
    for (int i = 0; i < count; i++) 
    {  
        View v = adapter.getView(i, null, null);  
        v.setTag(i); 
        addView(v, i);
    }  
  } 

}
