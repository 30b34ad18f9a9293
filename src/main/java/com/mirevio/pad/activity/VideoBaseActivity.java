/*
 * Base for single-grid clip lists. It inflates layout_video_list, binds the grid, sends the first
 * request, attaches a scroll listener and then calls the bindExtraViews hook. refresh resets to
 * page 1 and sends the reply to BaseCallback, building the query from the subclass's
 * buildFilterQuery and sortType.
 */
package com.mirevio.pad.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.VideoAdapter;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;

/**
 * 点播页
 */
public abstract class VideoBaseActivity extends BaseCustomTabActivity {
	private static boolean debugEnabled = true;
	GridView gridView;
	VideoAdapter adapter;
	int pageCount;
	protected String sortType = "new";
	int pageNumber = 1;

	/**
	 * refresh runs before the scroll listener and the extra views are bound, so the first request
	 * is already issued when bindExtraViews runs.
	 */
	private void bindViews(View view) {
		gridView = (GridView) view.findViewById(R.id.video_list);
		refresh();
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll);
		scrollView.setOnTouchListener(new ScrollTouchListenerBase(this, scrollView));
		bindExtraViews(view);
	}

	/**
	 * Empty by default. VideoActivity overrides it to add its sort buttons.
	 */
	protected void bindExtraViews(View view) {
	}

	static void logDebug(String message) {
		if (debugEnabled) {
			AppHelper.log("PadClient:VideoBaseActivity", message);
		}
	}
	@Override
	protected View createContentView(LayoutInflater inflater) {
		logDebug("addClildView");
		View view = inflater.inflate(R.layout.layout_video_list, null);
		bindViews(view);
		return view;
	}
	
	@Override
	protected void refresh() {
		pageNumber = 1;
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetClipByFstlvlId.aspx" + buildRequestQuery(buildFilterQuery(), sortType, pageNumber) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new BaseCallback(this), true));
	}

	protected abstract int buildFilterQuery();

}
