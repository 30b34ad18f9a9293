/*
 * Search entry screen that fetches hot words from the server into one grid and shows up to ten
 * locally stored past searches in a second grid. The action bar's custom view holds the search
 * bar, so the action bar is set up before the views that look it up. The history grid is only
 * built after the hot-word request succeeds, so until then historyAdapter is null and every
 * refresh of it is guarded. History lives in preferences as one string of words joined by '%',
 * newest first; saveHistory writes it and loadHistory reads it back.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirevio.pad.R;
import com.mirevio.pad.adapter.SearchWordsAdapter;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.vo.SearchingData;
import com.mirevio.pad.widget.RoundCornerSearchBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 * 
 */
public class SearchActivity extends BaseActivity {
    /**
     * Preference key for the whole history string, shared by saveHistory, loadHistory and
     * clearHistory.
     */
    private static final String historyKey = "search_history";
    private RoundCornerSearchBar searchBar;
    /**
     * Stays null until initHistoryView runs from the hot-words success callback.
     */
    private SearchWordsAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setFlags changes only the bits in the mask, so tablets get a fullscreen window, while on
        // phones the FLAG_FORCE_NOT_FULLSCREEN bit lies outside the mask and the call only clears
        // FLAG_FULLSCREEN.
        if (AppInfoUtil.isTablet()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        // Must run before initViews, which finds the search bar inside the custom action-bar view
        // installed here.
        initActionBar();

        setContentView(R.layout.activity_search);

        initViews();
        loadHotWords();
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.part_search_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        getSupportActionBar().getCustomView().findViewById(R.id.ivBack)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the soft keyboard tied to the search bar's edit text, then goes
                        // back.
                        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        mInputMethodManager
                                .hideSoftInputFromWindow(
                                        ((RoundCornerSearchBar) getSupportActionBar()
                                                .getCustomView().findViewById(R.id.sbSearch)).getEditText()
                                                .getWindowToken(), 0);
                        onBackPressed();
                    }
                });
    }

    private void initViews() {
        // Kept in a field so onPause can empty its text and other handlers can reach its window
        // token.
        searchBar = (RoundCornerSearchBar) getSupportActionBar().getCustomView().findViewById(
                R.id.sbSearch);

        ((LinearLayout) findViewById(R.id.llContainer)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the content area dismisses the keyboard without leaving the screen.
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(searchBar.getEditText()
                        .getWindowToken(), 0);
            }
        });

        ((ImageView) findViewById(R.id.ivTrash)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes an empty string, so the reload below yields an empty list rather than
                // null.
                clearHistory();
                // 历史记录列表在热词加载完成后才创建
                if (historyAdapter != null) {
                    historyAdapter.setItems(loadHistory());
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadHotWords() {
        // No parameters and no loading view are passed, and only onSuccess does anything, so a
        // failed request leaves both grids empty.
        JsonRequest.getJson("/search/hotWords", null, SearchingData.class, null,
                new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity jsonEntity) {
                        showHotWords((SearchingData) jsonEntity);
                    }

                    public void showHotWords(SearchingData data) {
                        GridView gvHotWords = (GridView) findViewById(R.id.gvHotWords);
                        List<String> list = new ArrayList<String>();
                        for (SearchingData.Data d : data.data) {
                            list.add(d.name);
                        }
                        gvHotWords.setAdapter(new SearchWordsAdapter(SearchActivity.this, list, 0));

                        // Because this call sits in the success path, the history grid appears
                        // only after a successful hot-words load.
                        initHistoryView();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新历史记录
        if (historyAdapter != null) {
            // Reloads from preferences so words saved through saveHistory while this screen was in
            // the background show up on return.
            historyAdapter.setItems(loadHistory());
            historyAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart("search");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empties the search box each time the screen leaves the foreground.
        searchBar.getEditText().setText("");
        MobclickAgent.onPageEnd("search");
        MobclickAgent.onPause(this);
    }

    private void initHistoryView() {
        GridView gvHistory = (GridView) findViewById(R.id.gvSearchHistoryWords);
        historyAdapter = new SearchWordsAdapter(SearchActivity.this, loadHistory(), 1);
        gvHistory.setAdapter(historyAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and finishes the activity without going through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the word at the front, drops an earlier copy of it and keeps at most ten entries; with
     * history "a%b%c", saving "b" stores "b%a%c". A word containing '%' comes back from
     * loadHistory as several entries.
     */
    public static void saveHistory(String word) {
        List<String> list = loadHistory();
        StringBuilder builder = new StringBuilder();
        builder.append(word);
        if (list != null) {
            if (list.contains(word))
                list.remove(word);

            // count includes the new word and the loop stops once it reaches 10, so at most nine
            // older words follow it.
            int count = 1;
            for (String str : list) {
                builder.append("%");
                builder.append(str);
                count += 1;
                if (count >= 10)
                    break;
            }
        }
        PreferenceUtil.putString(historyKey, builder.toString());
    }

    /**
     * Returns null when getString gives null, and an empty list after clearHistory, because
     * splitting an empty string yields one empty piece that the loop skips; "a%b" gives [a, b].
     */
    public static List<String> loadHistory() {
        String str = PreferenceUtil.getString(historyKey);
        List<String> list = null;
        if (str != null) {
            String[] array = str.split("%");
            list = new ArrayList<String>();
            for (String s : array) {
                // Empty pieces, from a cleared history or doubled separators, are dropped.
                if (!s.equals(""))
                    list.add(s);
            }
        }
        return list;
    }

    /**
     * Stores an empty string instead of removing the key, so later loads see an empty list.
     */
    public static void clearHistory() {
        PreferenceUtil.putString(historyKey, "");
    }
}
