package com.mirevio.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a position and a label; shows no view of its own.
 */
public class ArgsFragment extends Fragment {
	
	private int position;
	private String label;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Supplies no view of its own.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Only stores the values, replacing any earlier ones.
	 */
	public void setValues(int position,String label){
		this.position = position;
		this.label = label;
	}
	
}
