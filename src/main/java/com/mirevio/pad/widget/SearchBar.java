/*
 * A search bar widget that inflates its own input row and drives a full-width suggestion popup
 * under it. Tapping the bar opens or closes the popup. While the popup is open the bar is widened,
 * and the width is restored when it is dismissed. Each text change fetches either hot words (blank
 * text) or autocomplete results over HTTP into the popup's list, and a request counter drops stale
 * replies. Pressing Enter on non-blank text calls the registered ISearch listener, then clears the
 * text and closes both the popup and the keyboard.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.R;
import com.mirevio.pad.adapter.SearchSuggestionAdapter;
import com.mirevio.pad.util.HttpCallback;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.vo.SearchingData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchBar extends RelativeLayout {

  /**
   * True from the start of showPopupWindow until the delayed hide runnable runs; the show
   * animation checks it at its end so the keyboard is not raised once hiding has begun.
   */
  private boolean popupShowing = false;
  /**
   * Runs the delayed part of hidePopupWindow on the thread this widget was constructed on.
   */
  Handler handler = new Handler();
  /**
   * Pixels added to the bar's layout width while the popup is open and removed again in the
   * dismiss listener; the same amount also widens the popup's scroll view.
   */
  private final static int SEARCH_BAR_ADD_LENG = 180;

  private ImageView ivSearch;
  private EditText tvSearchContent;
  private PopupWindow mSearchPopupWindow;
  /**
   * Each request takes the next value, and a reply is applied only if its value is still the
   * latest. For example, typing "a" then "ab" sends requests 1 and 2; if reply 1 arrives after 2
   * was sent, it is ignored.
   */
  private int searchRequestSeq = 0;

  public SearchBar(Context context) {
    super(context);
  }

  /**
   * All wiring happens in this constructor. The popup is created last, so the listeners below only
   * touch it once they fire.
   */
  public SearchBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    factory.inflate(R.layout.ctl_search, this);

    ivSearch = (ImageView) findViewById(R.id.ivSearch);
    tvSearchContent = (EditText) findViewById(R.id.tvSearchContent);
    tvSearchContent.setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        // Enter key-down is consumed even when the text is blank, so a blank search does nothing;
        // other keys and key-up pass through.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
          // The listener runs before the text is cleared, so it can still read getSearchText().
          if (!tvSearchContent.getText().toString().trim().equals("")) {
            if (null != iSearch) {
              iSearch.onSearch();
            }
            // Clearing the text fires onTextChanged, which requests hot words again.
            setTextViewText("");
            tvSearchContent.clearFocus();
            // Dismissing directly skips the slide-out animation but still runs the dismiss
            // listener, which shrinks the bar and drops focus.
            mSearchPopupWindow.dismiss();
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(tvSearchContent.getWindowToken(), 0);
          }
          result = true;
        }
        return result;
      }
    });
    ImageView ivDelete = (ImageView) findViewById(R.id.ivDelete);
    // Set on the whole bar, so a tap anywhere on it toggles the popup.
    OnClickListener onClickListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        
          if(mSearchPopupWindow.isShowing()){
              hidePopupWindow();
          }else {
              showPopupWindow();
          }
      }
    };
    setOnClickListener(onClickListener);

    tvSearchContent.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change sends a request: type 0 (hot words) for blank text, or type 1 (autocomplete)
        // with the trimmed text URL-encoded.
        if (tvSearchContent.getText().toString().trim().equals("")) {
          searchPopupWindowGetData("http://api.video.example/search/hotWords", 0);
        } else {
          try {
            searchPopupWindowGetData("http://api.video.example/search/autocomplete?name=" + URLEncoder.encode(tvSearchContent.getText().toString().trim(), "utf-8"), 1);
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    initSearchPopupWindow();
  }

  private ISearch iSearch;

  public interface ISearch {
    void onSearch();
  }

  public void setOnSearchListener(ISearch iSearch) {
    this.iSearch = iSearch;
  }

  public String getSearchText() {
    return tvSearchContent.getText().toString().trim();
  }

  public void setImageResource(int resid) {
    ivSearch.setImageResource(resid);
  }

  public void setTextViewText(String text) {
    tvSearchContent.setText(text);
  }

  /**
   * Only called when the popup is not showing, which matters because the width is added before the
   * isShowing check and removed once on dismiss.
   */
  private void showPopupWindow() {
    popupShowing = true;
    Logger.i("dev", "popupShowing set true");
    final RelativeLayout.LayoutParams params = (LayoutParams) SearchBar.this.getLayoutParams();

    // Expects an explicit pixel width in RelativeLayout params. For example, 400 becomes 580 while
    // open and returns to 400 on dismiss.
    params.width = params.width + SEARCH_BAR_ADD_LENG;

    SearchBar.this.setLayoutParams(params);

    if (!mSearchPopupWindow.isShowing()) {
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      int width = wm.getDefaultDisplay().getWidth();
      int height = wm.getDefaultDisplay().getHeight();

      int[] location = new int[2];
      SearchBar.this.getLocationOnScreen(location);

      mSearchPopupWindow.setWidth(width);
      // Fills from the bar's bottom edge to the screen bottom; with an 800 px screen, the bar at
      // y=100 and 60 px tall, the popup is 640 px.
      mSearchPopupWindow.setHeight(height - location[1] - SearchBar.this.getHeight());
      mSearchPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      mSearchPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      ScrollView sv_layout = (ScrollView) mSearchPopupWindow.getContentView().findViewById(R.id.svLayout);
      ViewGroup.LayoutParams params2 = sv_layout.getLayoutParams();
      // With a 1280 px screen and the bar at x=300, the list is 1280-300+180 = 1160 px wide.
      params2.width = width - location[0] + SEARCH_BAR_ADD_LENG;
      sv_layout.setLayoutParams(params2);
      mSearchPopupWindow.setAnimationStyle(R.style.popupWindowAnimation);
      // The negative x offset moves the popup's left edge to the screen's left edge.
      mSearchPopupWindow.showAsDropDown(SearchBar.this, -location[0], 0);

      // Opening always reloads hot words, whatever text is already typed.
      searchPopupWindowGetData("http://api.video.example/search/hotWords", 0);

      final View popupView = mSearchPopupWindow.getContentView().findViewById(R.id.svLayout);
      // Slides the list down from one popup-height above into place; focus and the keyboard are
      // granted only when this finishes.
      TranslateAnimation yAnim = new TranslateAnimation(0, 0, -(height - location[1] - SearchBar.this.getHeight()), 0);
      yAnim.setDuration(500);
      yAnim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          popupView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (popupShowing) {
            tvSearchContent.setFocusable(true);
            tvSearchContent.setFocusableInTouchMode(true);
            tvSearchContent.setCursorVisible(true);
            SearchBar.this.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) tvSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(tvSearchContent, 0);
          }
        }
      });
      popupView.startAnimation(yAnim);
    }
  }

  /**
   * The keyboard is hidden first, then after 500 ms the list slides up for 500 ms, and only then
   * is the popup dismissed.
   */
  private void hidePopupWindow() {
    InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.hideSoftInputFromWindow(tvSearchContent.getWindowToken(), 0);
    // Slide the popup out after a short delay
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        popupShowing = false;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        int[] location = new int[2];
        SearchBar.this.getLocationOnScreen(location);
        final View popupView = mSearchPopupWindow.getContentView().findViewById(R.id.svLayout);
        TranslateAnimation yAnim = new TranslateAnimation(0, 0, 0, -(height - location[1] - SearchBar.this.getHeight()));
        yAnim.setDuration(500);
        yAnim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // Dismissal here runs the dismiss listener, which restores the bar's width.
            popupView.setVisibility(View.INVISIBLE);
            mSearchPopupWindow.dismiss();
          }
        });
        popupView.startAnimation(yAnim);
      }
    }, 500);
  }

  /**
   * type 0 shows the header label; type 1 hides it when results exist, or shows the no-data
   * message and an empty list when there are none.
   */
  private void searchPopupWindowGetData(String url, final int type) {
    final int seq = ++searchRequestSeq;
    HttpHelper.get(url, null, new HttpCallback(getContext(), false) {

      @Override
      public void onSuccess(String strResponse) {
        if (seq != searchRequestSeq) {
          return;
        }
        // The response is parsed as SearchingData, and its data list feeds the suggestion adapter.
        SearchingData feedData = JSON.parseObject(strResponse, SearchingData.class);

        NoScrollListView lv_searching = (NoScrollListView) mSearchPopupWindow.getContentView().findViewById(R.id.lvSearch);

        lv_searching.setAdapter(new SearchSuggestionAdapter(SearchBar.this.getContext(), feedData.data));
        TextView tvMessage = (TextView) mSearchPopupWindow.getContentView().findViewById(R.id.tvMessage);
        ImageView ivLine = (ImageView)mSearchPopupWindow.getContentView().findViewById(R.id.ivLine);
        if (type == 0) {
          tvMessage.setVisibility(View.VISIBLE);
          tvMessage.setText("热门搜索");
          ivLine.setVisibility(View.VISIBLE);
        } else {
          if (feedData.data != null && feedData.data.size() != 0) {
            tvMessage.setVisibility(View.GONE);
            ivLine.setVisibility(View.GONE);
          } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText("没有找到相关数据");
            ivLine.setVisibility(View.VISIBLE);
            // Replaces the adapter again with a null list so that no rows remain.
            lv_searching.setAdapter(new SearchSuggestionAdapter(SearchBar.this.getContext(), null));
          }
        }
      }
    });
  }

  /**
   * Builds the popup once. Its background together with outside-touchable lets a touch outside the
   * popup dismiss it without the slide animation.
   */
  private void initSearchPopupWindow() {
    View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_search, null);
    mSearchPopupWindow = new PopupWindow(popupView);
    mSearchPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.half_transparent));
    mSearchPopupWindow.setOutsideTouchable(true);
    RelativeLayout rlContainer = (RelativeLayout) popupView.findViewById(R.id.rlContainer);
    // A tap on the popup's container clears the text (which triggers a hot-words request), makes
    // the input unfocusable, and starts the animated hide.
    rlContainer.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        setTextViewText("");
        tvSearchContent.setFocusable(false);
        tvSearchContent.setFocusableInTouchMode(false);
        SearchBar.this.clearFocus();
        hidePopupWindow();
      }
    });

    // Enter, outside touches and the animated hide all end here, so this is the single place that
    // undoes the widening and resets focus.
    mSearchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        tvSearchContent.setFocusable(false);
        tvSearchContent.setFocusableInTouchMode(false);
        tvSearchContent.clearFocus();
        tvSearchContent.setCursorVisible(false);
        final RelativeLayout.LayoutParams params = (LayoutParams) SearchBar.this.getLayoutParams();

        params.width = params.width - SEARCH_BAR_ADD_LENG;

        SearchBar.this.setLayoutParams(params);
      }
    });

    NoScrollListView lvSearch = (NoScrollListView) popupView.findViewById(R.id.lvSearch);
    // Starts with an empty adapter until the first reply arrives.
    lvSearch.setAdapter(new SearchSuggestionAdapter(getContext(), null));
  }
}
