/*
 * Tab screen with a video grid and a column grid, switched by two tabs and sorted by newest or
 * hottest buttons. refresh resets to page 1 and requests the clip list, building the query from
 * the subclass's buildFilterQuery together with sortType and pageNumber. The reply goes to
 * ListCallback.
 */
package com.mirevio.pad.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.ColumnAdapter;
import com.mirevio.pad.adapter.VideoAdapter;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.pad.widget.FilterItem;
import com.mirevio.pad.widget.MulityButtonListView;

public abstract class VideoAndColumnActivity extends BaseCustomTabActivity {

	private static boolean debugEnabled = true;
	int pageIndex;
	GridView videoGrid;// 视频列表
	GridView columnGrid;// 栏目列表
	VideoAdapter videoAdapter;
	ColumnAdapter columnAdapter;

	/**
	 * Base URL. The query from buildRequestQuery and the common parameters are appended to it.
	 */
	String videoListUrl = "http://m.tvportal.example/ipad_New/ipad2.0/GetClipByFstlvlId.aspx";

	/**
	 * Sent as the sort argument on every refresh. It starts at "new".
	 */
	String sortType = "new";
	int pageNumber = 1;

	/**
	 * Calls refresh only at the end, after both grids and all button bars are bound.
	 */
	private void bindViews(View view) {
		videoGrid = (GridView) view.findViewById(R.id.video_list);
		columnGrid = (GridView) view.findViewById(R.id.column_list);
		MulityButtonListView tabsView = (MulityButtonListView) view
				.findViewById(R.id.tabs);
		tabsView.setItems(new FilterItem[] {
				new FilterItem("视频列表", new VideoListListener(this)),
				new FilterItem("栏目列表", new ColumnListListener(this))
		});
		((MulityButtonListView) view.findViewById(R.id.sort_btns))
				.setItems(new FilterItem[] {
						new FilterItem("最新", new NewestSortListener(this)),
						new FilterItem("最热", new HotSortListener(this))
				});
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll);
		scrollView.setOnTouchListener(new ScrollTouchListener(this, scrollView));
		refresh();
	}

	protected abstract int buildFilterQuery();

	static void logDebug(String message) {
		if (debugEnabled) {
			AppHelper.log("PadClient:VideoAndColumnActivity", message);
		}
	}
	@Override
	protected View createContentView(LayoutInflater inflater) {
		logDebug("addClildView");
		View view = inflater.inflate(R.layout.layout_video_column, null);
		bindViews(view);
		return view;
	}
	
	/**
	 * Resets pageNumber to 1 so paging starts over. For example, sortType "new" builds
	 * videoListUrl + buildRequestQuery(buildFilterQuery(), "new", 1) + the common parameters.
	 */
	@Override
	protected void refresh() {
		logDebug("onCLick ...");
		pageNumber = 1;
		HttpClient.request(videoListUrl
				+ buildRequestQuery(buildFilterQuery(), sortType, pageNumber) + AppHelper.getCommonParams(this), null, new JsonCallback(this, new ListCallback(this), true));
	}

}
