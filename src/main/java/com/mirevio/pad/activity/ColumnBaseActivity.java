/*
 * Loads a paged grid for one first-level column. createContentView inflates the column layout, and
 * loadContent sends the page-1 request built from getListUrl, buildRequestQuery and the common
 * params, with ColumnDataCallback taking the reply. refresh repeats the request from page 1 using
 * sortType, handing the reply to ColumnRefreshCallback. Subclasses supply getFstlvlId and may
 * override getListUrl and setupSortButtons.
 */
package com.mirevio.pad.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.ColumnAdapter;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;

public abstract class ColumnBaseActivity extends BaseCustomTabActivity {

	private static final String LOG_TAG = "videoPad:ColumnBaseActivity";

	/**
	 * Reset to 1 by both loadContent and refresh before each request.
	 */
	int pageIndex = 1;
	int pageCount;
	
	static private boolean logEnabled2 = true;
	static void logMessage2(String msg)
	{
		if (ColumnBaseActivity.logEnabled2) {
			AppHelper.log(ColumnBaseActivity.LOG_TAG, msg);
		}
	}
	
	protected abstract int getFstlvlId();
	/**
	 * 排序方式，默认是最新
	 */
	protected String sortType = "new";

	GridView gridView;
	private void loadContent(View contentView) {

		this.pageIndex = 1;

		gridView = (GridView) contentView.findViewById(R.id.gridView1);

		String url = this.getListUrl();
		// Always asks for the "new" order; sortType only takes effect in refresh. This runs inside
		// BaseCustomTabActivity.onCreate before filterValues is built, so no filter part is added.
		url += this.buildRequestQuery(this.getFstlvlId(), "new", this.pageIndex);
		url += AppHelper.getCommonParams(this); 
		HttpClient.request(url, null, new JsonCallback(this, new ColumnDataCallback(this), true));
		
		ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
		scrollView.setOnTouchListener(new ScrollTouchListener(this, scrollView));
		
		this.setupSortButtons(contentView);
	}

	protected int getFirstPage() {
		return 1;
	}


	/**
	 * 获取的特定的Url
	 */
	protected String getListUrl() {
		return "http://m.videopad.example/ipad_New/ipad2.0/GetSndlvlByFstlvlId.aspx";
	}

	ColumnAdapter adapter;

	@Override
	protected View createContentView(LayoutInflater inflater) {
		ColumnBaseActivity.logMessage2("addClildView");
		View contentView = inflater.inflate(R.layout.column_layout, null);
		this.loadContent(contentView);
		return contentView;
	}

	protected void setupSortButtons(View contentView) {
		// do nothing
	}

	@Override
	protected void refresh() {
		// Uses the current sortType and filterValues, so a sort or filter change followed by
		// refresh requests page 1 of the new selection.
		this.pageIndex = 1;
		String url = this.getListUrl();		
		url += this.buildRequestQuery(this.getFstlvlId() , this.sortType, this.pageIndex);
		url += AppHelper.getCommonParams(this);
		HttpClient.request(url, null, new JsonCallback(this, new ColumnRefreshCallback(this), true));
	}
}
