/*
 * Home tab page. createContentView inflates the index layout, and loadIndex requests the index
 * data, sending the reply to IndexCallback together with the more button. addColumnSection appends
 * one titled list per call into listContainer. checkUpdate configures and starts the update check.
 * The title is fixed rather than looked up in moduleConfig, and the pause and resume hooks report
 * to MobclickAgent.
 */
package com.mirevio.pad.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.ColumnAdapter;
import com.mirevio.pad.fragment.UpdateListenerProvider;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.pad.widget.CustomFlashView2;
import com.mirevio.pad.widget.CustomListView;
import com.mirevio.vo.ColumnData;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class HomeActivity extends BaseCustomTabActivity {

	private static final String LOG_TAG = "videoPad:HomeActivity";
	private static boolean logEnabled = true;

	LinearLayout headerLayout;
	LinearLayout listContainer;
	CustomFlashView2 flashView;
	LayoutInflater inflater;
	private void loadIndex(View contentView) {
        headerLayout = (LinearLayout) contentView
        		.findViewById(R.id.bannerFlash);
        this.listContainer = (LinearLayout) contentView
        		.findViewById(R.id.list_container);
        final ImageView moreButton = (ImageView) contentView
        		.findViewById(R.id.more_button);
        moreButton.setOnClickListener(new MoreClickListener(this));
        String url = "http://m.videopad.example/ipad_New/ipad2.0/GetIndex.aspx";
        url += AppHelper.getCommonQuery(this);
        HttpClient.request(url, null, 
        		new JsonCallback(this, 
        				new IndexCallback(this, moreButton), 
        				true));
	}

	static void logMessage(String msg)
	{
		if (HomeActivity.logEnabled) {
			AppHelper.log(HomeActivity.LOG_TAG, msg);
		}
	}


	@Override
	protected String getModuleTitle() {
		return "首页";
	}

	/**
	 * Created along with the activity and given this activity.
	 */
	Handler uiHandler = new FlashHandler(this);

	@Override
	protected View createContentView(LayoutInflater inflater) {
		HomeActivity.logMessage("addClildView");
		View contentView = inflater.inflate(R.layout.index_layout, null);
		this.loadIndex(contentView);		

		
		return contentView;
	}	
	@Override
	protected int getTabIndex() {
		return 0;
	}



	@Override
	public void onDestroy() {
		HomeActivity.logMessage("on destroy");
		// flashView is only assigned once the index request answers, so it may still be null
		// here.
		if (this.flashView != null) {
			this.flashView.stop();
		}
		super.onDestroy();
	}
	
	final void addColumnSection(String categoryName, List<ColumnData> dataSource) {
		// Inflates through the inflater field, which must be non-null when this is called; the
		// createContentView parameter of the same name does not set it.
		LinearLayout categorySection = (LinearLayout)inflater.inflate(R.layout.category_section, null);
		TextView sectionTitle = (TextView) categorySection.findViewById(R.id.icon);
		sectionTitle.setText(categoryName);
		ColumnAdapter adapter = new ColumnAdapter(this, dataSource, 1);
		CustomListView customListView = (CustomListView) categorySection.findViewById(R.id.list);
		customListView.setAdapter(adapter);
		// Each call adds one more section below the earlier ones; nothing clears listContainer.
		listContainer.addView(categorySection);
	}

	final void checkUpdate()
	{
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(UpdateListenerProvider.create(this, true));
		// 1000 * 60 * 60 * 24 is 86,400,000 milliseconds, which is one day.
		UmengUpdateAgent.update(this, 1000 * 60 * 60 * 24);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		MobclickAgent.onResume(this);
	}
}
