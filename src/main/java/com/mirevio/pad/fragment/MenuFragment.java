/*
 * Drives the side menu of ten icon-and-label rows. A tap goes through selectMenuItem, which
 * highlights the row, sets the activity title, gets the content fragment from loadFragment and
 * passes it to MainActivity.switchContent. loadFragment keeps one instance per position in
 * fragmentCache for most channels. When it creates one, it raises pendingInit, which is passed to
 * switchContent and cleared after each selection. It also sends MobclickAgent page start and end
 * events named from pageNames by position; selectMenuItemByName lets other fragments switch
 * channels by label.
 */
package com.mirevio.pad.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.LivePlayerActivity;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 菜单栏模块
 *
 * @ClassName: MenuFragment
 */
public class MenuFragment extends Fragment {
    private MenuAdapter menuAdapter;
    /**
     * The index in this list is the position shared with loadFragment, pageNames and
     * fragmentCache; labels are also the keys that selectMenuItemByName compares.
     */
    public ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    private ListView menuListView;
    private MainActivity mainActivity;
    /**
     * Keyed by menu position; positions 1 and 10 are never stored here, so their fragments are
     * built again on each selection.
     */
    public SparseArray<BaseFragment> fragmentCache = new SparseArray<BaseFragment>();
    /**
     * Starts at -1, but loadFragment assigns it from currentPosition before reading it.
     */
    private int previousPosition = -1;
    /**
     * Starts at 0, the recommend page; onDestroyView reports the page at this position as ended.
     */
    private int currentPosition = 0;
    /**
     * Set by loadFragment when it creates a cached fragment and reset at the end of
     * selectMenuItem, so it describes only the selection in progress.
     */
    private boolean pendingInit;

    // 用于友盟统计的页面名定义
    public String[] pageNames = new String[]{
            "Recommend", "live", "jiemu", "tv", "movie", "music", "doco", "cartoon", "life", "news",
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // 初始化各菜单项并添加至List
        menuItems.add(new MenuItem(R.drawable.selector_sm_recommend, "推荐"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_live, "直播"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_entertainment, "节目"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_tv, "电视剧"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_movie, "电影"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_music, "音乐"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_documentary, "纪录片"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_cartoon, "卡通"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_life, "生活"));
        menuItems.add(new MenuItem(R.drawable.selector_sm_news, "新闻"));
        menuAdapter = new MenuAdapter();

        View view = View.inflate(getActivity(), R.layout.fragment_menu, null);
        menuListView = (ListView) view.findViewById(R.id.lvMenus);
        menuListView.setAdapter(menuAdapter);
        // Only scrolls the list to the top; the highlighted row comes from
        // MenuAdapter.selectedPosition, which starts at 0.
        menuListView.setSelection(0);

        // ListView条目点击事件
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Live needs a connection; without one, a toast is shown and neither the highlight
                // nor the content changes.
                if (position == 1) {// 直播需要网络
                    if (!NetworkUtil.isNetworkConnected()) {
                        ToastUtil.showErrorToast(R.string.network_unavailable);
                        return;
                    }
                }

                selectMenuItem(position);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the analytics page that the last loadFragment call started.
        MobclickAgent.onPageEnd(pageNames[currentPosition]);
        Logger.log("MobclickAgent", "onPageEnd:" + pageNames[currentPosition]); // NOSONAR
    }

    /**
     * 载入Fragment
     */
    private BaseFragment loadFragment(int position) {
        // Runs before the switch for any non-zero position, including the phone live case that
        // returns early.
        if (position != 0) {
            ((MainActivity) getActivity()).showGuideStep3();
        }

        // The end event for the old position is sent before the start event for the new one, so
        // the two pages never overlap in the statistics.
        previousPosition = currentPosition;
        currentPosition = position;
        if (previousPosition > -1) {
            MobclickAgent.onPageEnd(pageNames[previousPosition]);
            Logger.log("MobclickAgent", "onPageEnd:" + pageNames[previousPosition]); // NOSONAR
        }
        MobclickAgent.onPageStart(pageNames[currentPosition]);
        Logger.log("MobclickAgent", "onPageStart:" + pageNames[currentPosition]); // NOSONAR
        BaseFragment fragment = null;
        // 根据传递进来的位置载入不同的Fragment对象
        switch (position) {
            // Each cached case creates its fragment only on first use and sets pendingInit; later
            // selections return the same instance.
            case 0:// 推荐
                if (fragmentCache.get(0) == null) {
                    fragment = new HomeFragment();
                    fragmentCache.append(0, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(0);
                }
                break;
            case 1:// 直播
                // Tablets embed a new live fragment. Phones open LivePlayerActivity and return
                // null, which selectMenuItem does not switch to.
                if (AppInfoUtil.isTablet()) {
                    fragment = new LivePlayerFragment();
                } else {
                    startActivity(new Intent(mainActivity, LivePlayerActivity.class));
                    mainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Returning here skips the loading overlay; currentPosition is already 1 and
                    // its page-start event has been sent.
                    return null;
                }
                break;
            case 2:// 节目
                if (fragmentCache.get(2) == null) {
                    fragment = new ShowFragment();
                    fragmentCache.append(2, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(2);
                }
                break;
            case 3:// 电视剧
                if (fragmentCache.get(3) == null) {
                    fragment = new TvSeriesCategory();
                    fragmentCache.append(3, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(3);
                }
                break;
            case 4:// 电影
                if (fragmentCache.get(4) == null) {
                    fragment = new MovieCategory();
                    fragmentCache.append(4, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(4);
                }
                break;
            case 5:// 音乐
                if (fragmentCache.get(5) == null) {
                    fragment = new MusicCategory();
                    fragmentCache.append(5, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(5);
                }
                break;
            case 6:// 纪录片
                if (fragmentCache.get(6) == null) {
                    fragment = new DocoChannel();
                    fragmentCache.append(6, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(6);
                }
                break;
            case 7:// 卡通
                if (fragmentCache.get(7) == null) {
                    fragment = new CartoonChannel();
                    fragmentCache.append(7, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(7);
                }
                break;
            case 8:// 生活
                if (fragmentCache.get(8) == null) {
                    fragment = new LifeFragment();
                    fragmentCache.append(8, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(8);
                }
                break;
            case 9:// 新闻
                if (fragmentCache.get(9) == null) {
                    fragment = new NewsChannel();
                    fragmentCache.append(9, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(9);
                }
                break;
            // Built fresh each time and never cached, so pendingInit stays false for it.
            case 10:
                fragment = new ShareFilterFragment();
                break;
            // Any position outside 0 to 10 falls back to the cached home fragment.
            default:// 默认推荐
                if (fragmentCache.get(0) == null) {
                    fragment = new HomeFragment();
                    fragmentCache.append(0, fragment);
                    pendingInit = true;
                } else {
                    fragment = fragmentCache.get(0);
                }
                break;
        }
        // Shows MainActivity's loading overlay for a newly created fragment; HomeFragment hides it
        // through hideLoading when its request finishes.
        if (pendingInit && mainActivity != null) {
            mainActivity.setLoadingVisible(true);
        }
        return fragment;
    }

    /**
     * 选中指定位置的菜单项并载入对应的Fragment
     */
    public void selectMenuItem(int position) {
        // The highlight and title change before loadFragment runs, so both update even when it
        // returns null.
        menuAdapter.setSelectedPosition(position); // 更新选中项
        mainActivity.setTitle(menuItems.get(position).label);
        BaseFragment content = loadFragment(position);
        // 载入指定Fragment
        if (content != null) {
            // pendingInit tells switchContent whether the fragment was just created; it is cleared
            // afterwards whether or not a switch happened.
            mainActivity.switchContent(content, pendingInit);
        }
        pendingInit = false;
    }

    /**
     * Labels are compared exactly, so callers must trim the name; a name with no match does
     * nothing. The loop does not stop at a match, and indexOf returns the first equal item.
     */
    public void selectMenuItemByName(String name) {
        for (MenuItem item : menuItems) {
            if (item.label.equals(name)) {
                selectMenuItem(menuItems.indexOf(item));


            }
        }
    }

    /**
     * 侧拉菜单条目适配器
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * Defaults to 0, so the first row is highlighted before any selection is made.
         */
        private int selectedPosition;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated on each call. The selected row gets the selected icon state, white
            // text and a visible marker; the others get gray text and a hidden marker.
            View view = View.inflate(getActivity(), R.layout.item_slidingmenu, null);
            ImageView ivMenuPic = (ImageView) view.findViewById(R.id.ivItemMenuPic);
            TextView tvMenuName = (TextView) view.findViewById(R.id.tvItemMenuName);
            ImageView ivMenuTag = (ImageView) view.findViewById(R.id.ivItemMenuTag);
            ivMenuPic.setImageResource(menuItems.get(position).iconRes);
            tvMenuName.setText(menuItems.get(position).label);
            if (selectedPosition == position) {
                ivMenuPic.setSelected(true);
                tvMenuName.setTextColor(getResources().getColor(R.color.sliding_menu_text_white));
                ivMenuTag.setVisibility(View.VISIBLE);
            } else {
                ivMenuPic.setSelected(false);
                tvMenuName.setTextColor(getResources().getColor(R.color.sliding_menu_text_gray));
                ivMenuTag.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        /**
         * 设置选中的菜单索引
         *
         * @param position 选中的菜单索引
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            // notifyDataSetChanged makes the ListView call getView again, which moves the
            // highlight.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }
    }

    /**
     * 菜单条目组织
     */
    private class MenuItem {
        /**
         * The icon is a selector drawable whose selected state getView toggles; the label serves
         * as both the activity title and the lookup key.
         */
        public int iconRes;
        public String label;

        /**
         * @param iconRes Menu图标
         * @param label   Menu名称
         */
        public MenuItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
