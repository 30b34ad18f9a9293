/*
 * Provides a search box that asks "/search/autocomplete" for suggestions as the user types and
 * lists them in a drop-down PopupWindow under the bar, hiding the popup when the text turns blank.
 * Pressing Enter or the popup's see-all button saves the trimmed keyword with
 * SearchActivity.saveHistory and opens SearchResultActivity with it under "search_word". The
 * attribute constructor inflates the layout, wires the listeners and creates the popup last.
 * showPopupWindow sizes the popup each time it is opened, and showSearchResult refills its list
 * when a response arrives.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.SearchActivity;
import com.mirevio.pad.activity.SearchResultActivity;
import com.mirevio.pad.adapter.SearchSuggestionAdapter;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.vo.SearchingData;
import com.loopj.android.http.RequestParams;

/**
 * Description:圆角的搜索框控件
 */

public class RoundCornerSearchBar extends RelativeLayout {

    private EditText tvSearchContent;
    private ImageView ivDelete;
    private PopupWindow mSearchPopupWindow;

    /**
     * Inflates nothing and creates no popup, so the views and the popup stay null when this
     * constructor is used.
     */
    public RoundCornerSearchBar(Context context) {
        super(context);
    }

    public String getSearchText() {
        return tvSearchContent.getText().toString().trim();
    }

    public EditText getEditText() {
        return tvSearchContent;
    }

    public RoundCornerSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two-argument inflate attaches ctl_round_search as a child of this layout, so the
        // findViewById calls below find its views.
        layoutInflater.inflate(R.layout.ctl_round_search, this);

        tvSearchContent = (EditText) findViewById(R.id.tvSearchContent);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);

        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers onTextChanged with blank text, which hides the popup.
                tvSearchContent.setText("");
            }
        });

        tvSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit that leaves non-blank text opens the popup and sends its own request;
                // blank text closes it.
                if (!tvSearchContent.getText().toString().trim().equals("")) {
                    showPopupWindow();
                    // Captured per request so the callback can compare it with the text at the
                    // time the response arrives.
                    final String query = tvSearchContent.getText().toString().trim();
                    RequestParams params = new RequestParams();
                    params.put("name", query);

                    JsonRequest.getJson("/search/autocomplete", params, SearchingData.class, null, new EntityCallback<SearchingData>() {
                        @Override
                        public void onSuccess(SearchingData searchingData) {
                            // Only the response for the text still in the box is shown.
                            if (query.equals(tvSearchContent.getText().toString().trim())) {
                                showSearchResult(searchingData);
                            }
                        }
                    });
                } else {
                    hidePopupWindow();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvSearchContent.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is acted on and consumed, even for blank text, where
                // nothing is started; every other event returns false for default handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyWord = tvSearchContent.getText().toString().trim();
                    if (!keyWord.equals("")) {
                        SearchActivity.saveHistory(keyWord);
                        Intent intent = new Intent(getContext(), SearchResultActivity.class);
                        intent.putExtra("search_word", keyWord);
                        getContext().startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        initSearchPopupWindow();
    }

    private void showPopupWindow() {
        if (!mSearchPopupWindow.isShowing()) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            int[] location = {0, 0};
            getLocationOnScreen(location);
            // Sizes the popup to run from the bar's left edge to the screen's right and from the
            // bar's bottom to the screen's bottom; e.g. on a 1280x800 screen with the bar at (200,
            // 100) and 60 tall, the popup is 1080 by 640.
            mSearchPopupWindow.setWidth(width - location[0]);
            mSearchPopupWindow.setHeight(height - location[1] - getHeight());
            // Keeps the keyboard usable while the popup is up, with the window resized around it.
            mSearchPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mSearchPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mSearchPopupWindow.showAsDropDown(this, 0, 0);
        }
    }

    private void showSearchResult(SearchingData searchingData) {

        // The views are fetched from the popup's content on every response, since the popup owns
        // them.
        NoScrollListView lvSearch = (NoScrollListView) mSearchPopupWindow.getContentView().findViewById(R.id.lvSearch);
        final LinearLayout llContainer = (LinearLayout) mSearchPopupWindow.getContentView().findViewById(R.id.llContainer);
        Button seeWholeSearchResultPopBtn = (Button) mSearchPopupWindow.getContentView().findViewById(R.id.btnSeeWholeSearchResult);
        // The listener is reattached on each response and reads the box text at click time, not
        // the query that produced the results.
        seeWholeSearchResultPopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyWord = tvSearchContent.getText().toString().trim();
                SearchActivity.saveHistory(keyWord);
                AnalyticsUtil.logSearch(getContext(), "查看全部");
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                intent.putExtra("search_word", keyWord);
                getContext().startActivity(intent);
            }
        });
        // A null or empty list shows llContainer and gives the adapter a null list; otherwise
        // llContainer is hidden and the suggestions are shown.
        if (searchingData.data == null || searchingData.data.size() == 0) {
            llContainer.setVisibility(View.VISIBLE);
            lvSearch.setAdapter(new SearchSuggestionAdapter(getContext(), null));
        } else {
            llContainer.setVisibility(View.GONE);
            SearchSuggestionAdapter mHotSearchAdapter = new SearchSuggestionAdapter(getContext(), searchingData.data);
            lvSearch.setAdapter(mHotSearchAdapter);
            lvSearch.setAdapter(mHotSearchAdapter);
        }
    }

    private void hidePopupWindow() {
        if (mSearchPopupWindow.isShowing()) {
            mSearchPopupWindow.dismiss();
        }
    }
    private void initSearchPopupWindow() {
        View popupWindow = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_search, null);
        // Built without a size; showPopupWindow sets width and height before showing it, and
        // outside touches are allowed.
        mSearchPopupWindow = new PopupWindow(popupWindow);
        mSearchPopupWindow.setOutsideTouchable(true);
    }
}
