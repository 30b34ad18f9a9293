/*
 * Shows one special item with its clips and comments. onCreate sets the layout, and initViews
 * finds the views, wires the back, scroll and write-comment handlers, then calls loadData, whose
 * reply goes to DetailCallback. bindData fills the picture, comment count, title, clip grid, share
 * and view-all buttons from an item. loadComments fetches the first comment page for an activity
 * name, and submitComment posts a new comment, handing the reply to CommentSubmitCallback.
 */
package com.mirevio.pad.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.R;
import com.mirevio.pad.adapter.ClipAdapter;
import com.mirevio.pad.adapter.CommentAdapter;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.ImageLoader;
import com.mirevio.pad.util.JsonCallback;
import com.mirevio.pad.widget.NotScrollGridView;
import com.mirevio.vo.GetSpecialDetailRemdData;
import com.mirevio.vo.User;

import java.net.URLEncoder;

public class HappyShareActivity extends BaseActivity {

	private static final String LOG_TAG = "videoPad:HappyShareActivity";
	private static boolean logEnabled = true;

	int sortIndex = 1;
	int tabIndex = 1;
	int selectedIndex = 1;
	ClipAdapter clipAdapter;
	
	private ImageView picView;
	private TextView commentCountView;
	private TextView titleView;
	private Button shareButton;
	LinearLayout commentLayout;
	private ImageView writeCommentButton;
	
	
	static void logMessage(String msg)
	{
		if (HappyShareActivity.logEnabled) {
			AppHelper.log(HappyShareActivity.LOG_TAG, msg);
		}
	}				

	/**
	 * Reads the text from txtComment. Text that is empty or only whitespace shows a toast and
	 * sends nothing.
	 */
	final void submitComment(final Context context, final GetSpecialDetailRemdData.Data saleItem) {
		EditText commentContent = (EditText) 
				HappyShareActivity.this.findViewById(R.id.txtComment);
		if (commentContent.getText().toString().trim().equals("")) {
			Toast.makeText(HappyShareActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String userJson = AppHelper.getPreference(this, "user");
		String username = "游客";
		// An empty stored "user" value keeps the fixed guest name. Otherwise the JSON is parsed
		// into User and its username is used.
		if (! userJson.equals("")) {
			User user = JSON.parseObject(userJson, User.class);
			username = user.getUsername();
		}
		CheckBox synForwardingCB = (CheckBox) 
				HappyShareActivity.this.findViewById(R.id.syn_forwarding_cb);
		
		String url = "http://m.videopad.example/ipad_New/ipad2.0/SetActivityComment.aspx";
		// The username goes in the email parameter. It and the comment are each escaped with
		// Uri.encode, and ActivityId is always 0.
		url += "?email=" + Uri.encode(username) + "&comment=" + Uri.encode(commentContent.getText().toString());
		url += "&ActivityId=0&ActivityName=" + Uri.encode(saleItem.getPartName());
		url += AppHelper.getCommonParams(HappyShareActivity.this); 
		// The callback receives the sync checkbox, context, item and edit text along with this
		// activity.
		CommentSubmitCallback callback = new CommentSubmitCallback(this, synForwardingCB, context, saleItem, commentContent);
		HttpClient.request(url, null, new JsonCallback(HappyShareActivity.this, callback, true));
	}

	/**
	 * Must run after setContentView. loadData at the end uses writeCommentButton, which is found
	 * just above.
	 */
	private void initViews() {
		((Button)findViewById(R.id.backButton)).setOnClickListener(new BackClickListener(this));
		
		this.picView = (ImageView) findViewById(R.id.pic);
		this.commentCountView = (TextView) findViewById(R.id.commentCount);
		this.titleView = (TextView) findViewById(R.id.title);
		this.shareButton = (Button) findViewById(R.id.shareButton);
		this.itemGrid = (NotScrollGridView) findViewById(R.id.item_list);
		this.commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		this.writeCommentButton = (ImageView) findViewById(R.id.write_comment);

		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		LinearLayout topBar = (LinearLayout)findViewById(R.id.top_bar);
		scrollView.setOnTouchListener(new CommentScrollTouchListener(this, scrollView, topBar));
		
		this.loadData();
	}

	private void loadData() {
		String url = "http://m.videopad.example/ipad_New/ipad2.0/GetSpecial_remd.aspx";
		// getCommonQuery is used where the URL has no query yet; getCommonParams is appended after
		// an existing query in the other requests.
		url += AppHelper.getCommonQuery(this);
		HttpClient.request(url, null, 
				new JsonCallback(this, new DetailCallback(this), true));
		this.writeCommentButton.setOnClickListener(new WriteCommentClickListener(this));
	}
	
	
	private NotScrollGridView itemGrid;
	
	int itemCount;
	int itemIndex;
	
	private int commentPageNo = 1;

	/**
	 * Always starts again from page 1. The activity name is URL-encoded before it is added.
	 */
	public void loadComments(String activityName) {
		this.commentPageNo = 1;
		String url = "http://m.videopad.example/ipad_New/ipad2.0/GetCommentList.aspx";
		url += "?activityName=";
		url += URLEncoder.encode(activityName);
		url += "&PageNo=" + this.commentPageNo;
		url += AppHelper.getCommonParams(HappyShareActivity.this); 

		HttpClient.request(url, null, 
				new JsonCallback(this, new CommentListCallback(this), true));
		
	}
	
	CommentAdapter commentAdapter;
	
	public void  bindData(GetSpecialDetailRemdData.Data saleItem) {
		ImageLoader.display(R.drawable.pic_default_200, this.picView, saleItem.getPic());
		// Two leading spaces go before the count.
		this.commentCountView.setText("  " + saleItem.getCommentCount());
		this.titleView.setText(saleItem.getPartName());
		
		this.shareButton.setOnClickListener(new ShareClickListener(this, saleItem));
        // The clip grid gets a new adapter over the item's clip list on each call.
        clipAdapter = new ClipAdapter(this, saleItem.getClipDatas().getItemList());
        this.itemGrid.setAdapter(this.clipAdapter);
        Button viewAll = (Button) findViewById(R.id.view_all);
        viewAll.setOnClickListener(new ViewAllClickListener(this, saleItem));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logMessage("onCreate");
		setContentView(R.layout.happy_share_layout);
		this.initViews();
	}
	
}
