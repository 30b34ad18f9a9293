/*
 * Runs the app's main screen: a sliding side menu whose MenuFragment picks content pages, a
 * content frame that shows one BaseFragment at a time, and a drop-down menubar under the action
 * bar that holds either a user/settings fragment or a download-cache fragment with its own back
 * stack. onCreate wires the action-bar buttons, starts a repeating statistics timer and posts
 * delayed update, upload and guide tasks. Content changes go through switchContent, which commits
 * at once or waits for a sliding-menu callback, and a MainHandler message 200 ms later finishes
 * the switch. Both menubars share one frame, one current fragment and one back stack, so opening
 * one closes the other, and shown/animating flags keep open and close requests from overlapping a
 * slide. The back key first clears search, then an open menubar, then needs two presses within 2
 * seconds to exit.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.a.o;
import com.mirevio.pad.R;
import com.mirevio.pad.fragment.BaseFragment;
import com.mirevio.pad.fragment.DownloadCacheFragment;
import com.mirevio.pad.fragment.HomeFragment;
import com.mirevio.pad.fragment.LivePlayerFragment;
import com.mirevio.pad.fragment.MenuFragment;
import com.mirevio.pad.fragment.SettingFragment;
import com.mirevio.pad.fragment.UserWatchInfoFragment;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.manager.P2pMgrHelper;
import com.mirevio.pad.util.AnimationUtil;
import com.mirevio.pad.util.AnimationUtil.AnimationCallback;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.widget.fullrefresh.PullToRefreshAttacher;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseSlidingActivity {
	
	/**
	 * Message codes for MainHandler: push a menubar fragment after the open delay, finish a
	 * content switch, and zero the title tap counter.
	 */
	private static final int MSG_SHOW_MENUBAR_FRAGMENT = 1;
	private static final int MSG_SWITCH_CONTENT = 2;
	private static final int MSG_RESET_DEVELOPER_TAPS = 3;
	private static String TAG="MainActivity";
	// constants
	private static final int MENUBAR_TRANSITION_DELAY_MS = 400;
	/**
	 * Started in onCreate and cancelled in exitOnDoubleBack; each tick posts online statistics
	 * while the app is in the foreground.
	 */
	private PeriodicCountTimer periodicTimer;
	private PullToRefreshAttacher pullToRefresh;
	/**
	 * switchContent moves the old value into previousContentFragment, so commitContentSwitch knows
	 * which fragment to hide or remove and which to show or add.
	 */
	private BaseFragment contentFragment;
	private BaseFragment previousContentFragment;
	/**
	 * Loading overlay that other classes reach through setLoadingVisible and hideLoading;
	 * loadingAnimating keeps a second fade from starting while one runs.
	 */
	public RelativeLayout loadingView2;
    private ImageView menubarTriangle;
    private ImageView downloadCacheTriangle;
    /**
     * Fragment now in menubar_frame: replaced when a menubar opens, swapped by the push and pop
     * methods, and removed from the fragment manager when a menubar closes.
     */
    private Fragment menubarFragment;

    private MenuFragment menuFragment;
    private TextView titleView;
    private ImageView logoView;
    private ImageView userInfoButton;
    private ImageView downloadCacheButton;
    private ImageView menuButton;
    private ImageView searchButton;
    /**
     * Set from outside; while true, dispatchKeyEvent spends the back key on hiding the keyboard
     * and clearing this flag before anything else.
     */
    public boolean searchVisible;
    /**
     * Scrim beside the menubar, made visible and clickable while a menubar is open; a tap on it
     * closes the menubars.
     */
    private FrameLayout leftFrame;
    private boolean loadingAnimating;
    /**
     * Earlier menubar fragments, hidden but still added, under the current one; the last element
     * is the one a pop restores, and the list is cleared each time a menubar closes.
     */
    private LinkedList<Fragment> menubarBackStack = new LinkedList<Fragment>();
    /**
     * MainHandler keeps only a weak reference, so delayed messages do not hold the activity alive.
     */
    private Handler handler = new MainHandler(this);
    /**
     * Starts at the home title, so a first setTitle with that same title changes nothing.
     */
    private String currentTitle = "推荐";
    /**
     * Time of the press that showed the exit toast; starting at 0 makes the first back press
     * always show the toast, since the elapsed time is far above 2000 ms.
     */
    private long lastBackPressTime = 0L;
    private final int MARGIN_SMALL = 12;
    private final int MARGIN_MEDIUM = 15;
    private final int MARGIN_LARGE = 20;
    /**
     * Set when an animated switchContent leaves the fragment transaction for the sliding-menu
     * callback in setupSlidingMenu.
     */
    private boolean pendingContentSwitch;
    /**
     * Taps counted on the title while it reads "新闻"; zeroed on reaching 10 or by
     * MSG_RESET_DEVELOPER_TAPS one second after the last tap.
     */
    private int developerTapCount;

    /**
     * One frame shared by both menubars; it slides in from minus its own height to 0 and back.
     */
    private FrameLayout menubarFrame;
    /**
     * The shown flags flip at the start of an open or close; the animating flags stay true until
     * the slide ends. An open call does nothing while either flag of that menubar is set, so taps
     * during a slide are dropped.
     */
    private boolean userMenubarShown;
    private boolean downloadMenubarShown;
    private boolean userMenubarAnimating;
    private boolean downloadMenubarAnimating;
    /**
     * Both delayed guide launches need this and their preference flag before starting
     * GuideActivity.
     */
    private boolean guideEnabled=true;

	public MenuFragment getMenuFragment() {
		return menuFragment;
	}
    /**
     * Window flags and orientation are set before super.onCreate and setContentView so the first
     * layout already uses them: fullscreen landscape on tablets, portrait otherwise.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	
	    boolean isTablet=AppInfoUtil.isTablet();

        if (isTablet) {
        	 getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
            	//设置横屏    
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
            	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);       	
            }
		
		super.onCreate(savedInstanceState);
		// Paired with unInit in exitOnDoubleBack.
		P2pMgrHelper.getInstance().init(MainActivity.this);
		setContentView(R.layout.activity_main);

		c(R.layout.activity_main_menu);

		leftFrame = (FrameLayout) findViewById(R.id.left_frame);
        menubarFrame = (FrameLayout) findViewById(R.id.menubar_frame);

        //初始化加载视图
        loadingView2 = (RelativeLayout) findViewById(R.id.rlLoadingView);
        // The overlay's icon spins from creation; only the overlay's visibility changes later.
        AnimationUtil.startSpinning(findViewById(R.id.ivLoadingIcon));

		// set up menu fragment
		menuFragment = new MenuFragment();
		// The home page is cached under index 0, the index that the logo tap and guide step 3
		// select; onStart and onStop find the current page's analytics name through its index in
		// this cache.
		contentFragment = new HomeFragment();

		//初始化首页页面
		menuFragment.fragmentCache.append(0, contentFragment);
        MobclickAgent.onPageStart("Recommend"); //统计页面
        Logger.info("MobclickAgent", "onPageStart:" + "Recommend");
		//插入菜单列表栏
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

		//插入一级内容区
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();

		// One attacher serves every content page; commitContentSwitch points it at each new page's
		// refreshable view.
		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerInAnimation = R.anim.pulldown_fade_in;
		options.headerOutAnimation = R.anim.pulldown_fade_out;
		options.refreshScrollDistance = 0.3f;
		options.headerLayout =R.layout.pulldown_header;
		pullToRefresh = new PullToRefreshAttacher(MainActivity.this, options);

		setupSlidingMenu();
		
		// The title bar is the custom view part_main_title; every title button below is looked up
		// in that view.
		getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.part_main_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		searchButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivSearch);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击搜索按钮
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
	 
		titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
		// Every touch event counts, so the down and the up of one tap each add one; returning
		// false lets the title still get its other touch handling. Each event moves the one-second
		// reset message forward, so ten events with gaps under a second open the dialog.
		titleView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//标题为“新闻”时连续点击十次弹出开发者对话框，一秒内无点击则重新计数。
				if("新闻".equals(titleView.getText().toString())){
					developerTapCount++;
					if(developerTapCount>=10){
						showDeveloperDialog();
						developerTapCount=0;
					}
					handler.removeMessages(MSG_RESET_DEVELOPER_TAPS);
					handler.sendEmptyMessageDelayed(MSG_RESET_DEVELOPER_TAPS, 1000);
				}
				return false;
			}
		});
		
		logoView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivLogoLeft);
		logoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logo flashes only when the page is not home, where the title is empty or
				// "推荐"; in every case menu item 0 is selected, which returns to the home page.
				String title = titleView.getText().toString().trim();
				if(!title.equals("") && !title.equals("推荐")){
					Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha_action);
					logoView.startAnimation(animation);
				}
				menuFragment.selectMenuItem(0);
			}
		});
		menubarTriangle = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivRightMenubarTriangle);
		downloadCacheTriangle = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivDownloadCacheTrangle);
        menuButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivTitleMenu);
        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				// Image loading pauses while the menu opens; the callbacks set in setupSlidingMenu
				// resume it.
				ImageLoader2.imageLoader.pause();//打开菜单时暂停imageloader
				// Below Jelly Bean, a shown LivePlayerFragment takes a different branch from all
				// other cases.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					//如果当前页面是直播，则滑动到menu页面
					if (contentFragment instanceof LivePlayerFragment) {
						r().f(false);
					}else  s();
				}else s();

            }
        });
        downloadCacheButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivDownloadCache);
        downloadCacheButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

				// The button toggles: a second tap closes the download menubar with the slide.
				if (downloadMenubarShown)
				{
					hideDownloadMenubar();
				}
				else
				{
					Logger.debug(TAG,"downloadCacheShow");
					showDownloadCacheMenubar();
				}
            }
        });
        userInfoButton = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivUserInfo);
        userInfoButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

				// Toggles the user menubar in the same way as the download button.
				if (userMenubarShown){
					hideUserMenubar();
				}
				else {
					Logger.debug(TAG, "menubarshow");
					showUserMenubar();
				}
            }
        });

		 // Total duration Long.MAX_VALUE keeps the countdown running for the life of the process,
		 // and onTick comes every 5*60*1000 = 300000 ms.
		 periodicTimer = new PeriodicCountTimer(Long.MAX_VALUE,5*60*1000);
		 periodicTimer.start();
		 
		// Both tasks are posted with 15 and 20 ms delays, so they run on the main thread after
		// onCreate has returned.
		scheduleUpdateCheck();
		scheduleStatisticsUpload();

		//未展示过帮助页第二章时展示
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!PreferenceUtil.getBoolean("guide_show_state_2") && guideEnabled) {
					Intent intent = new Intent(MainActivity.this, GuideActivity.class);
					intent.putExtra(GuideActivity.EXTRA_TYPE, GuideActivity.TYPE_GUIDE1);
					startActivityForResult(intent, 2);
				}
			}
		},2000);

    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the title bar layout does not shift;
     * commitContentSwitch turns them back on for every page except the live player.
     */
    public void setRightButtonsVisible(boolean visible) {
		if (visible) {
			downloadCacheButton.setVisibility(View.VISIBLE);
			userInfoButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		} else {
			downloadCacheButton.setVisibility(View.INVISIBLE);
			userInfoButton.setVisibility(View.INVISIBLE);
			searchButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The dialog cannot be cancelled, so only its confirm button closes it; the input is compared
	 * with a fixed string, a match opens TestActivity, and the dialog is dismissed whatever was
	 * typed.
	 */
	protected void showDeveloperDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = View.inflate(this, R.layout.dialog_for_developer, null);
		builder.setView(view);
		builder.setCancelable(false);
		final Dialog dialog = builder.create();
		final EditText passwordInput = (EditText) view.findViewById(R.id.etPassword);
		
		(view.findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("DEVELOPER_PASSWORD".equals(passwordInput.getText().toString())){
					Intent intent = new Intent(MainActivity.this, TestActivity.class);
					MainActivity.this.startActivity(intent);
				}				
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Request code 1 closes the open menubar without animation, checking the user menubar first;
	 * code 2 is guide step 1 and code 3 is guide step 3, whose button result returns to the home
	 * page as a logo tap does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isUserMenubarShown() && requestCode == 1) {
			closeUserMenubar(false);
		}else if (isDownloadMenubarShown()&&requestCode==1) {
			closeDownloadMenubar(false);
		}else if(requestCode == 2){
			if(resultCode == GuideActivity.RESULT_BUTTON_CLICK){
				s();
			}			
		}else if(requestCode == 3){
			if(resultCode == GuideActivity.RESULT_BUTTON_CLICK){
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
				logoView.startAnimation(animation);
				menuFragment.selectMenuItem(0);
			}
		}
	}	

	/**
	 * Like the first guide: two seconds later, and only if "guide_show_state_3" is false, guide
	 * type 3 starts with request code 3.
	 */
	public void showGuideStep3() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (!PreferenceUtil.getBoolean("guide_show_state_3") && guideEnabled) {
            		Intent intent = new Intent(MainActivity.this, GuideActivity.class);
            		intent.putExtra(GuideActivity.EXTRA_TYPE, GuideActivity.TYPE_GUIDE3);
            		startActivityForResult(intent, 3);
            	}
            }
        },2000);
    }
    @Override
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
 		PreferenceUtil.putString("tj_cur_status","0");
 		o.c();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        o.d();

    }

	/**
	 * The page name comes from the index of contentFragment in the menu's cache; any exception
	 * from that lookup is caught and printed, so a failed lookup only skips the report.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			Logger.debug("asmith","getVastBootAd");
			PadApplication.prefetchBootAd();
			MobclickAgent.onPageStart(getMenuFragment().pageNames[getMenuFragment().fragmentCache.indexOfValue(contentFragment)]);     //统计页面
			Logger.info("MobclickAgent", "onPageStart:"+getMenuFragment().pageNames[getMenuFragment().fragmentCache.indexOfValue(contentFragment)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Ends the page opened in onStart, found by the same lookup and guarded in the same way.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			MobclickAgent.onPageEnd(getMenuFragment().pageNames[getMenuFragment().fragmentCache.indexOfValue(contentFragment)]);
			Logger.info("MobclickAgent", "onPageEnd:"+getMenuFragment().pageNames[getMenuFragment().fragmentCache.indexOfValue(contentFragment)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the update check with automatic popups and no Wi-Fi restriction; the settings are
	 * applied after update() is called.
	 */
	private void scheduleUpdateCheck() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {				
				UmengUpdateAgent.update(MainActivity.this);
		        UmengUpdateAgent.setUpdateOnlyWifi(false);
		        UmengUpdateAgent.setUpdateAutoPopup(true);
		        UmengUpdateAgent.setDownloadListener(null);
		        UmengUpdateAgent.setDialogListener(null);
			}
		}, 15);
	}
	
	/**
	 * Posts device statistics, then sends each stored error JSON and deletes its key; each key is
	 * deleted right after its send call, whatever that call does.
	 */
	private void scheduleStatisticsUpload() {		
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				StatisticsUtil.postDeviceStatistics();
				Map errors = PreferenceUtil.getAllErrors();
				for(String key: (Set<String>) errors.keySet()) {
					StatisticsUtil.sendStatisticsJson((String) errors.get(key));
					PreferenceUtil.removeError(key);
				}
			}
		}, 20);
	}
	
	/**
	 * Below, the first listener commits a deferred animated switch and resumes image loading, the
	 * second only resumes image loading, and the last two swap the menu button between its on
	 * image and its normal selector.
	 */
	private void setupSlidingMenu() {
		SlidingMenu menu = r();
		menu.p(R.dimen.shadow_width);
		menu.n(R.drawable.shadow);
		menu.j(R.dimen.slidingmenu_width);
		menu.b(0.35f);
		menu.l(0);
		menu.a(new SlidingMenu.c() {
			@Override
			public void a() {
				// The flag is cleared after the commit, so the switch is applied by this callback
				// once.
				if (pendingContentSwitch) {
					commitContentSwitch();
					pendingContentSwitch = false;
				}
				ImageLoader2.imageLoader.resume();
			}
		});
		menu.a(new SlidingMenu.e() {
			@Override
			public void a() {
				ImageLoader2.imageLoader.resume();
			}
		});
		menu.a(new SlidingMenu.d() {
			@Override
			public void a() {		
				menuButton.setImageResource(R.drawable.ic_menu_on);
			}
		});
		menu.a(new SlidingMenu.b() {
			@Override
			public void a() {
				menuButton.setImageResource(R.drawable.selector_title_menu);
			}
		});
		
	}

	/**
	 * loadingview visible
	 * @param visible
	 */
    public void setLoadingVisible(boolean visible) {
    	if (visible) {
        	loadingView2.setVisibility(View.VISIBLE);
		} else {
	        //还没有开始动画，并且loadingview是不可见的。
	        if (!loadingAnimating && loadingView2.getVisibility() == View.INVISIBLE) {
	            loadingAnimating = true;
	            loadingView2.startAnimation(AnimationUtil.createAlphaAnimation(0f, 1f,
	                new AnimationCallback() {
	                    @Override
	                    public void onAnimationEnd() {
	                        super.onAnimationEnd();
	                        loadingView2.setVisibility(View.VISIBLE);
	                        loadingAnimating = false;
	                    }
	                }));
	        }
		}
    }

	/**
	 * loadingview invisible
	 */
	public void hideLoading() {
        //没有正在进行的动画，并且loadingview是可见的。
        if (!loadingAnimating && loadingView2.getVisibility() == View.VISIBLE) {
            loadingAnimating = true;
            loadingView2.startAnimation(AnimationUtil.createAlphaAnimation(1f, 0f,
                new AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();
                        loadingView2.setVisibility(View.INVISIBLE);
                        loadingAnimating = false;
                    }
                }));
        }
    }

	/**
	 * 设置标题栏
	 * @param title
	 */
	public void setTitle(String title) {
		if(!title.equals(currentTitle)){
			titleView.setText(title);
			if(title.equals("推荐")){
				titleView.setVisibility(View.INVISIBLE);
			}else{
				titleView.setVisibility(View.VISIBLE);
			}
			currentTitle = title;
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", contentFragment);
		getSupportFragmentManager().putFragment(outState, "mMenu", menuFragment);
	}
	
	/**
	 * Switches the Fragment shown in the main content area.
	 * 
	 * @param fragment
	 *            The fragment to be shown.
	 */
	public void switchContent(BaseFragment fragment, boolean animate) {
		try {
			if (contentFragment != fragment) {
				previousContentFragment = contentFragment;
				contentFragment = fragment;
				ImageLoader2.imageLoader.clearMemoryCache();//切换fragment时清除ImageLoader的缓存
				if (animate) {
					pendingContentSwitch = true;
				} else {
					commitContentSwitch();
				}
                handler.sendEmptyMessageDelayed(MSG_SWITCH_CONTENT, 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * previousContentFragment is set by switchContent from contentFragment, which onCreate fills
	 * with the home page, so it is non-null before the first switch here.
	 */
	private void commitContentSwitch() {
		if (!getSupportActionBar().isShowing()){
			getSupportActionBar().show();
		}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (!r().d()) {
                r().a(true);
            }
        }

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		// 直播页面切走后直接移除，其他页面只隐藏
		if(previousContentFragment instanceof LivePlayerFragment){
			fragmentTransaction.remove(previousContentFragment);
		}else{
			fragmentTransaction.hide(previousContentFragment);
		}
		if (contentFragment.isAdded()) {
			fragmentTransaction.show(contentFragment).commit();
		} else {
			fragmentTransaction.add(R.id.content_frame, contentFragment).commit();
		}

		if(!(contentFragment instanceof LivePlayerFragment)){
			setRightButtonsVisible(true);
		}
		
		// A page switch closes any open menubar without animation, then binds pull-to-refresh to
		// the new page.
		if (downloadMenubarShown) {
			closeDownloadMenubar(false);
		}
		if (userMenubarShown) {
			closeUserMenubar(false);
		}
		pullToRefresh.setRefreshableView(contentFragment.getRefreshableView(), contentFragment);
	}
	
	/**
	 * If the user menubar is already shown, showUserMenubar does nothing and only the push
	 * matters. Animated: the menubar starts opening and the push comes 400 ms later through
	 * MSG_SHOW_MENUBAR_FRAGMENT; otherwise the push comes first.
	 */
	public void showMenubarFragment(Fragment fragment, boolean animate) {
		if (animate) {
			showUserMenubar();
			Message message = Message.obtain();
            message.obj = fragment;
            message.what = MSG_SHOW_MENUBAR_FRAGMENT;
            handler.sendMessageDelayed(message, MENUBAR_TRANSITION_DELAY_MS);
		} else {
			pushMenubarFragment(fragment);
			showUserMenubar();
		}
	}
	
	public void openMenubarFragment(Fragment fragment) {
		showMenubarFragment(fragment, false);
	}
	
	/**
	 * No push happens when no menubar fragment exists, when the current one is already stacked, or
	 * when a stacked fragment has the same simple class name as the new one. Example: with a
	 * UserWatchInfoFragment on the stack, pushing another UserWatchInfoFragment is ignored;
	 * otherwise the current fragment is stacked and hidden and the new one added.
	 */
	private void pushMenubarFragment(Fragment fragment) {
			if (menubarFragment != null) {
				if (!menubarBackStack.contains(menubarFragment)) {
					boolean flag = true;
					for (Fragment fr: menubarBackStack) {
						if (fr.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
							flag = false;
						}
					}
					if (flag) {
						menubarBackStack.add(menubarFragment);
						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.fade_in, 0);
						fragmentTransaction.hide(menubarFragment);
						menubarFragment = fragment;
						fragmentTransaction.add(R.id.menubar_frame, menubarFragment).commit();
					}
				}
			}
	}
	
	/**
	 * Removes the current fragment and shows the last stacked one in a single transaction; with an
	 * empty stack it closes whichever menubar is open instead and returns the unchanged current
	 * fragment.
	 */
	public Fragment popMenubarFragment() {
		if (menubarBackStack.size() > 0) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, 0);
			fragmentTransaction.remove(menubarFragment);
			menubarFragment = menubarBackStack.pollLast();
			fragmentTransaction.show(menubarFragment).commit();
		} else {
			if (downloadMenubarShown) {
				closeDownloadMenubar(false);
			}
			if (userMenubarShown) {
	            hideUserMenubar();
			}
		}
		Logger.logEvent(MainActivity.this,"menubarBack");
		return menubarFragment;
	}
	
	/**
	 * Pops up to counts levels in one transaction. Example: stack [A, B], current C, counts 2: C
	 * and B are removed, A is shown and returned. An empty stack changes nothing.
	 */
	public Fragment popMenubarFragments(int counts) {
		if (menubarBackStack.size() > 0) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, 0);
			for(int i=0;i<counts;i++){
				fragmentTransaction.remove(menubarFragment);
				menubarFragment = menubarBackStack.pollLast();
				if(menubarFragment==null){
					break;
				}
			}
			if(menubarFragment!=null){
				fragmentTransaction.show(menubarFragment).commit();
			}
		} 
		Logger.logEvent(MainActivity.this,"menubarMutiBack");
		return menubarFragment;
	}
	/**
	 * 回到菜单列表的指定目录
	 * @param position
	 * @return
	 */
	public Fragment popMenubarToPosition(int position) {
		if (menubarBackStack.size() > 0) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fade_in, 0);
			int size=menubarBackStack.size();
			for(int i=0;i<size - position;i++){
				fragmentTransaction.remove(menubarFragment);
				menubarFragment = menubarBackStack.pollLast();
				if(menubarFragment==null){
					break;
				}
			}
			if(menubarFragment!=null){
				fragmentTransaction.show(menubarFragment).commit();
			}
		} 
		Logger.logEvent(MainActivity.this,"menubarBackToPosition");
		return menubarFragment;
	}

	/**
	 * 展示登录视图
	 */
	public void showUserMenubar() {
        if (downloadMenubarShown) {
            closeDownloadMenubar(false);
        }
        if (!userMenubarShown && !userMenubarAnimating) {

            menubarFragment = new UserWatchInfoFragment();
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.menubar_frame, menubarFragment).commit();

            userInfoButton.setImageResource(R.drawable.ic_user_on);
            userMenubarShown = true;
			userMenubarAnimating = true;
			if (AppInfoUtil.isUserLoggedIn()) {
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animateUserMenubarIn();
						}
					}, 300);
			}else{
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animateUserMenubarIn();
					}
				}, 300);
			}
        }
	}

	/**
	 * 展示设置视图
	 */
	public void showSettingsMenubar() {
		if (downloadMenubarShown) {
			closeDownloadMenubar(false);
		}
		if (!userMenubarShown && !userMenubarAnimating) {
			
			menubarFragment = new SettingFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.menubar_frame, menubarFragment).commit();
			
			userInfoButton.setImageResource(R.drawable.ic_user_on);
			userMenubarShown = true;
			userMenubarAnimating = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateUserMenubarIn();
				}
			}, 100);
		}
	}

    /**
     * Mirror of showUserMenubar for the download cache: closes the user menubar at once, then
     * slides in after 100 ms.
     */
    public void showDownloadCacheMenubar() {
        if (userMenubarShown) {
            closeUserMenubar(false);
        }
        if (!downloadMenubarShown && !downloadMenubarAnimating) {
            menubarFragment = new DownloadCacheFragment();
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.menubar_frame, menubarFragment).commit();

            downloadCacheButton.setImageResource(R.drawable.ic_download_cache_on);
            downloadMenubarShown = true;
            downloadMenubarAnimating = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateDownloadMenubarIn();
                }
            }, 100);
        }
    }

	/**
	 * menubarFrame's height is read when the slide starts, and VISIBLE is set only at its end,
	 * together with clearing userMenubarAnimating. The scrim fades in at once; tapping it closes
	 * the user menubar with animation and the download menubar without.
	 */
	private void animateUserMenubarIn() {
		menubarTriangle.setVisibility(View.VISIBLE);

		menubarFrame.startAnimation(AnimationUtil.createTranslateAnimation(0, 0,
                -menubarFrame.getHeight(), 0, 400, new AnimationCallback() {

            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                menubarFrame.setVisibility(View.VISIBLE);
                userMenubarAnimating = false;
            }
        }));

        leftFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        leftFrame.setVisibility(View.VISIBLE);
        leftFrame.setClickable(true);
        leftFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUserMenubar();
                closeDownloadMenubar(false);
            }
        });
	}

	/**
	 * Same as animateUserMenubarIn but shows the download triangle and clears
	 * downloadMenubarAnimating; a scrim tap slides the download menubar out and closes the user
	 * menubar at once.
	 */
	private void animateDownloadMenubarIn() {
		downloadCacheTriangle.setVisibility(View.VISIBLE);

		menubarFrame.startAnimation(AnimationUtil.createTranslateAnimation(0, 0,
                -menubarFrame.getHeight(), 0, 400, new AnimationCallback() {

            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                menubarFrame.setVisibility(View.VISIBLE);
                downloadMenubarAnimating = false;
            }
        }));

        leftFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        leftFrame.setVisibility(View.VISIBLE);
        leftFrame.setClickable(true);
        leftFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeUserMenubar(false);
                hideDownloadMenubar();
            }
        });
    }

    public boolean isUserMenubarShown() {
    	return userMenubarShown;
    }

    public boolean isDownloadMenubarShown() {
    	return downloadMenubarShown;
    }
    
	public void hideUserMenubar() {
		closeUserMenubar(true);
	}

    public void hideDownloadMenubar() {
    	closeDownloadMenubar(true);
    }

	/**
	 * There is no check that the menubar is open, so callers such as the scrim tap can close both
	 * kinds. Animated: the scrim fades at once, while clearing the back stack, removing
	 * menubarFragment, hiding the keyboard and clearing userMenubarAnimating wait for the 400 ms
	 * slide to end.
	 */
	public void closeUserMenubar(boolean animate) {
		 userInfoButton.setImageResource(R.drawable.ic_user_off);
         leftFrame.setClickable(false);
		 userMenubarShown = false;
		 userMenubarAnimating = true;
		 if (animate) {
             menubarFrame.startAnimation(AnimationUtil.createTranslateAnimation(0, 0,
                     0, -menubarFrame.getHeight(), 400, new AnimationCallback() {
   
                 @Override
                 public void onAnimationEnd() {
                     super.onAnimationEnd();
                     menubarFrame.setVisibility(View.INVISIBLE);
                     menubarTriangle.setVisibility(View.INVISIBLE);
                     menubarBackStack.clear();
                     getSupportFragmentManager().beginTransaction()
                             .remove(menubarFragment).commit();
                     hideKeyboard();
                     userMenubarAnimating = false;
                 }
             }));
			 leftFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			 leftFrame.setVisibility(View.INVISIBLE);
		 } else {
             leftFrame.setVisibility(View.INVISIBLE);
            
             menubarBackStack.clear();
             getSupportFragmentManager().beginTransaction().remove(menubarFragment).commit();
             
             menubarFrame.setVisibility(View.INVISIBLE);
             menubarTriangle.setVisibility(View.INVISIBLE);
             hideKeyboard();
             userMenubarAnimating = false;
		 }
	}

    /**
     * Download counterpart of closeUserMenubar, with the same deferred cleanup when animated.
     */
    public void closeDownloadMenubar(boolean animate) {
        downloadCacheButton.setImageResource(R.drawable.ic_download_cache_off);
        leftFrame.setClickable(false);
        downloadMenubarShown = false;
        downloadMenubarAnimating = true;
        if (animate) {
            menubarFrame.startAnimation(AnimationUtil.createTranslateAnimation(0, 0,
                    0, -menubarFrame.getHeight(), 400, new AnimationCallback() {
  
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    menubarFrame.setVisibility(View.INVISIBLE);
                    downloadCacheTriangle.setVisibility(View.INVISIBLE);
                    menubarBackStack.clear();
                    getSupportFragmentManager().beginTransaction()
                            .remove(menubarFragment).commit();
					hideKeyboard();
                    downloadMenubarAnimating = false;
                }
            }));
            leftFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            leftFrame.setVisibility(View.INVISIBLE);
        } else {
            leftFrame.setVisibility(View.INVISIBLE);

            menubarBackStack.clear();
            getSupportFragmentManager().beginTransaction().remove(menubarFragment).commit();
            
            menubarFrame.setVisibility(View.INVISIBLE);
            downloadCacheTriangle.setVisibility(View.INVISIBLE);
			hideKeyboard();
            downloadMenubarAnimating = false;
        }
	}

	/**
	 * 按了返回键第一次时间 如果没有打开menu页， 则需要按两次返回键才会真退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!r().j()){
				exitOnDoubleBack();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Two presses within 2000 ms exit. Example: a press at 10000 ms shows the toast; one at 11500
	 * ms gives 1500 ≤ 2000 and exits; one at 12500 ms would give 2500 and show the toast again.
	 * Exit clears caches, undoes the P2P init from onCreate, finishes, cancels the timer and ends
	 * the process.
	 */
	public void exitOnDoubleBack() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "再按一次退出 芒果TV", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			menuFragment.fragmentCache.clear();
			ImageLoader2.imageLoader.clearMemoryCache();
			ImageLoader2.imageLoader.destroy();
			P2pMgrHelper.getInstance().unInit();
			finish();
			periodicTimer.cancel();
			System.exit(0);
		}
	}

	/**
	 * Runs for every back event, down and up alike; each event clears only the first matching
	 * state (search, then user menubar, then download menubar) and is passed on only when none
	 * applies.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled=false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//只在当前退出搜索状态、退出登录视图和下载缓存视图。
			if(searchVisible){
				hideKeyboard();
				searchVisible=false;
			}else if (userMenubarShown) {
                hideUserMenubar();
			}else if (downloadMenubarShown) {
                hideDownloadMenubar();
			}else{
				handled = super.dispatchKeyEvent(event);
			}
        }else{
        	handled =super.dispatchKeyEvent(event);
        }
		return handled;
	}
    
	/**
	 * The keyboard can be hidden only through a focused view that has a window token; with no
	 * focus the call is skipped.
	 */
	private void hideKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(MainActivity.this.getCurrentFocus() !=null&&MainActivity.this.getCurrentFocus().getWindowToken() != null)
	    imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public PullToRefreshAttacher getPullToRefresh() {
		return pullToRefresh;
	}

    /**
     * Static, so it holds no hidden reference to the activity; messages that arrive after the
     * activity is collected are dropped.
     */
    private static class MainHandler extends Handler {

        WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(activityRef != null && activityRef.get()!=null) {
                switch (msg.what) {

                // Delivers the fragment that showMenubarFragment sent, once the 400 ms opening
                // delay has passed.
                case MSG_SHOW_MENUBAR_FRAGMENT:
                    activityRef.get().pushMenubarFragment((Fragment) msg.obj);
                    break;

                // Second step of every switchContent, run 200 ms later: t() when r().j() is true,
                // otherwise another commit.
                case MSG_SWITCH_CONTENT:
                    if (activityRef.get().r().j()) {
                        activityRef.get().t();
                    } else {
                        activityRef.get().commitContentSwitch();
                    }
                    break;
                // No break follows, so it falls into default, which only breaks.
                case MSG_RESET_DEVELOPER_TAPS:
                	activityRef.get().developerTapCount=0;
                default:
            	break;
                }
            }
        }
    }
    
    /**
     * Inner class, so each tick reaches the app state; onFinish does nothing.
     */
    class PeriodicCountTimer extends CountDownTimer {

		public PeriodicCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			Logger.verbose("jdoe", "=======in MyCount start===");
		}
		@Override
		public void onFinish() {
			
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			Logger.verbose("jdoe", "=======in MyCount onTick===");
			// Statistics are posted only while the app is in the foreground; ticks in the
			// background are skipped.
			if(AppInfoUtil.isAppForeground()){
				StatisticsUtil.postOnlineStatistics();
			}
		}
		
    }
}
