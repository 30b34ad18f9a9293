/*
 * Builds and shows a PopupWindow around a caller-supplied content view using one shared setup:
 * focusable, touchable, no outside touches, the project's popup animation and a fully transparent
 * background. The three methods differ only in size and placement. Each returns the window so the
 * caller can dismiss it later.
 */
package com.mirevio.pad.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.mirevio.pad.R;

public class PopupUtil {
	
	/**
	 * Fills the parent window; x and y offset the view from the centre of the window that parent
	 * belongs to.
	 */
	public static PopupWindow showPopupCenter(View contentView,View parent,int x,int y){
		PopupWindow pw=new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pw.setContentView(contentView);
		pw.setOutsideTouchable(false);
		pw.setAnimationStyle(R.style.popupWindowAnimation);
		pw.setTouchable(true); 
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		pw.showAtLocation(parent, Gravity.CENTER, x, y);
		return pw;
	}

	public static PopupWindow showPopupBottom(View contentView,View parent,int x,int y){
		PopupWindow pw=new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pw.setContentView(contentView);
		pw.setOutsideTouchable(false);
		pw.setAnimationStyle(R.style.popupWindowAnimation);
		pw.setTouchable(true); 
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		pw.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
		return pw;
	}
	
	/**
	 * Takes the full width but only as much height as its content, and is anchored below parent
	 * and shifted 10 pixels down.
	 */
	public static PopupWindow showPopupDropDown(View contentView,View parent){
		PopupWindow pw=new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pw.setContentView(contentView);
		pw.setOutsideTouchable(false);
		pw.setAnimationStyle(R.style.popupWindowAnimation);
		pw.setTouchable(true); 
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		pw.showAsDropDown(parent,0,10);
		return pw;
	}
	
	
}
