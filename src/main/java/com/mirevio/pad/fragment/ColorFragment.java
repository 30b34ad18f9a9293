/*
 * Fragment whose whole view is a plain RelativeLayout filled with one color resource, white by
 * default. The resource id is saved under "mColorRes" and read back when the view is rebuilt from
 * saved state.
 */
package com.mirevio.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirevio.pad.R;

public class ColorFragment extends Fragment {

	private int colorRes = -1;

	public ColorFragment(int colorRes) {
		this.colorRes = colorRes;
		// Retaining the instance keeps colorRes across configuration changes without running this
		// constructor again.
		setRetainInstance(true);
	}

	public ColorFragment() {
		this(R.color.white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			colorRes = savedInstanceState.getInt("mColorRes");
		}
		int color = getResources().getColor(colorRes);
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setBackgroundColor(color);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", colorRes);
	}
}
