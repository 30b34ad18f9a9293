/*
 * A test screen: onCreateView inflates fragment_test and registers a Umeng update listener that
 * turns statuses 0 to 3 into the update dialog or a toast. Its button posts a fixed image and text
 * to SHARE_MEDIA.SINA through shareService, and shareToTencent does the same for
 * SHARE_MEDIA.TENCENT. loadFilterMenus fetches category menus from "/pad/getCategorys" and passes
 * them with type "movie" to showFilterMenu, which rebuilds typeContainer and moreTypeContainer
 * from that menu's filter groups. loadSavedVideoEvent reads a VideoPlayEvent back from JSON stored
 * in preferences.
 */
package com.mirevio.pad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.R;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.FilterPart;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.util.ListUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.vo.VideoPlayEvent;
import com.mirevio.pad.widget.FlowLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

public class ShareFilterFragment extends BaseFragment {
    private TextView typeNameText;
    private LinearLayout typeContainer;
    private LinearLayout moreTypeContainer;
    private Button testButton;
    boolean isLoading = false;
    private String pendingType = "";
    /**
     * One social service per fragment, fetched with the "com.umeng.share" descriptor and
     * RequestType.SOCIAL. Both share methods set its media and content before posting, so neither
     * depends on what the other set.
     */
    final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

    /* (non-Javadoc)
    * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without a parent, and testButton is the only view taken from it.
        View v = View.inflate(getActivity(), R.layout.fragment_test, null);
        testButton = (Button) v.findViewById(R.id.button);
        // With auto popup off, status 0 shows the dialog from here. Statuses other than 0 to 3
        // match no case and produce nothing.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        Toast.makeText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(getActivity(), "超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // A tap on the button shares to SINA.
        testButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareToSina();
            }
        });
        return v;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    private void resetFilters() {
    }

    private void loadSavedVideoEvent() {
        // Parses the JSON string stored under the preference "key" into a VideoPlayEvent; the
        // empty default is passed when nothing was saved.
        VideoPlayEvent event = JSON.parseObject(PreferenceUtil.getString("key", ""), VideoPlayEvent.class);
    }

    /**
     * Sets image and text on the shared service, then posts to TENCENT. The listener shows a toast
     * when posting starts and another when it completes.
     */
    private void shareToTencent() {
        shareService.setShareMedia(new UMImage(getActivity(), "http://www.umeng.com/images/pic/banner_module_social.png"));
        shareService.setShareContent("惊悚悬疑电影《朝内81号》“重磅发布”预告 (分享自 @示例影视) http://t.cn/RvbONNX ");
        shareService.postShare(getActivity(), SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(getActivity(), "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 counts as success. Any other code is shown in brackets in the failure toast,
                // and -101 also appends its fixed message.
                if (eCode == 200) {
                    Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(getActivity(), "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same steps as shareToTencent with SINA as the target, so the listener reports the same codes
     * in the same way.
     */
    private void shareToSina() {
        shareService.setShareMedia(new UMImage(getActivity(), "http://www.umeng.com/images/pic/banner_module_social.png"));
        shareService.setShareContent("惊悚悬疑电影《朝内81号》“重磅发布”预告 (分享自 @示例影视) http://t.cn/RvbONNX ");
        shareService.postShare(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(getActivity(), "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(getActivity(), "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Logs the sizes of the cached play records and favorites, then requests the category menus
     * with only the common parameters. A successful FilterPart is shown for type "movie".
     */
    private void loadFilterMenus() {
        List records = FavoriteHistoryCache.getPlayRecords();
        List favs = FavoriteHistoryCache.getFavorites();
        Logger.info("morgan", "======size====::::" + records.size());
        Logger.info("morgan", "======size====::::" + favs.size());
        JsonRequest.getJson("/pad/getCategorys", ParamsBuilder.createCommonParams(), FilterPart.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity en) {
                handleFilterPart((FilterPart) en);
            }

            public void handleFilterPart(FilterPart o) {
                showFilterMenu(o, "movie");
            }
        });
    }

    /**
     * Clears both containers first, so calling it again replaces the views rather than adding to
     * them. Only menus whose type equals the given type are rendered.
     */
    private void showFilterMenu(FilterPart result, String type) {
        typeContainer.removeAllViews();
        moreTypeContainer.removeAllViews();
        List<FilterPart.Menu> menuList = result.data;
        Logger.info("morgan", "=======menuList:" + menuList.size());
        if (ListUtil.isEmpty(menuList)) return;
        for (int i = 0; i < menuList.size(); i++) {
            FilterPart.Menu menu = menuList.get(i);
            if (menu.type.equals(type)) {
                Logger.info("morgan", "=======type:" + type);
                List<FilterPart.SubMenu> subMenus = menu.filterItems;
                // A matching menu without filter groups is skipped, and the loop goes on to the
                // next menu.
                if (ListUtil.isEmpty(subMenus)) continue;
                for (int j = 0; j < subMenus.size(); j++) {
                    FilterPart.SubMenu subMenu = subMenus.get(j);
                    // Groups with filtertype "types" become one part_filter_menu row per item in
                    // typeContainer; every other group becomes one titled block in
                    // moreTypeContainer. Example: a "movie" menu with a "types" group of 3 items
                    // and one other group of 4 items gives 3 rows and one block holding 4 text
                    // views.
                    if (subMenu.filtertype.equals("types")) {
                        List<FilterPart.Item> typeItems = subMenu.filters;
                        for (int k = 0; k < typeItems.size(); k++) {
                            FilterPart.Item item = typeItems.get(k);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            RelativeLayout filterMenu = (RelativeLayout) inflater.inflate(R.layout.part_filter_menu, null);
                            final TextView tvTypeName = (TextView) filterMenu.findViewById(R.id.tvTypeName);
                            final ImageView ivSelectedArrow = (ImageView) filterMenu.findViewById(R.id.ivSelectedArrow);
                            tvTypeName.setText(item.name);
                            // The item's id is stored as the tag, so the row carries it alongside
                            // the displayed name.
                            tvTypeName.setTag(item.id);
                            typeContainer.addView(filterMenu);
                        }
                    } else {
                        List<FilterPart.Item> typeItems = subMenu.filters;
                        LayoutInflater lineInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // A new block and FlowLayout are inflated for each group, so getChildAt(k)
                        // below returns the view just added for item k.
                        LinearLayout moreTypeLayout = (LinearLayout) lineInflater.inflate(R.layout.part_filter_more_type_layout, null);
                        TextView tvTypeLineName = (TextView) moreTypeLayout.findViewById(R.id.tvTypeLineName);
                        tvTypeLineName.setText(subMenu.filtername);
                        FlowLayout nlgTypes = (FlowLayout) moreTypeLayout.findViewById(R.id.nlgTypes);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        for (int k = 0; k < typeItems.size(); k++) {
                            final FilterPart.Item item = typeItems.get(k);
                            TextView textView = (TextView) inflater.inflate(R.layout.part_filter_more_textview, null);
                            textView.setText(item.name);
                            textView.setTag(item.id);
                            nlgTypes.addView(textView);
                            Logger.info("morgan", "======count:" + nlgTypes.getChildCount());
                            Logger.info("morgan", "======aa:" + ((TextView) nlgTypes.getChildAt(k)).getText().toString());
                        }
                        // The block is attached only after all its item views are added.
                        moreTypeContainer.addView(moreTypeLayout);
                    }

                }
            }
        }
    }
}
