/*
 * Stand-in for the SlidingMenu library's action-bar activity (com.slidingmenu.lib.app, obfuscated
 * build) as the app calls it: c(int) sets the menu (behind) view from a layout, r() gives the
 * SlidingMenu, s() toggles the menu, t() shows the content. The activity's content view is put
 * into the SlidingMenu; back closes a showing menu.
 */
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActionBarActivity extends AppCompatActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view, params);
		attach();
	}

	/** Sets the menu view from a layout. */
	public void c(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		attach();
	}

	private void attach() {
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}

	public SlidingMenu r() {
		return slidingMenu;
	}

	public void s() {
		slidingMenu.toggle(true);
	}

	public void t() {
		slidingMenu.showContent(true);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.j()) {
			t();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
