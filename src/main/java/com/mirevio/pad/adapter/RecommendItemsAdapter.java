/*
 * Binds the VideoItems of one RecommendsItem section to a RecyclerView, choosing the row layout
 * from section.layoutType (hot, week, tv, movie or music). When the section name matches one of
 * the fixed category names, one extra footer row is appended, and clicking it asks MainActivity's
 * menu fragment to select that category. onCreateViewHolder inflates the layout and fills only the
 * holder fields that layout has. onBindViewHolder then writes those same fields, so the two
 * switches must agree case by case. A thumbnail click on a normal row opens VideoPlayerActivity
 * and logs the play view under the item's name.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.RecommendPage;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;

public class RecommendItemsAdapter extends RecyclerView.Adapter<RecommendItemsAdapter.RecommendViewHolder> {

    /**
     * View types: TYPE_NORMAL rows map to section.items by position, while TYPE_MORE is the
     * footer, which has no item.
     */
    private static final int TYPE_NORMAL = 0;// item type
    private static final int TYPE_MORE = 1; // item type
    /**
     * Values expected in section.layoutType. LAYOUT_HOT shares the value 1 with TYPE_MORE, but one
     * is compared with layoutType and the other with the view type, so they never meet.
     */
    private static final int LAYOUT_HOT = 1;
    private static final int LAYOUT_WEEK = 2;
    private static final int LAYOUT_TV = 3;
    private static final int LAYOUT_MOVIE = 4;
    private static final int LAYOUT_MUSIC = 5;

    /**
     * Set once in the constructor and itemCount is derived from it there, so later changes to
     * section.items are not reflected in getItemCount.
     */
    private RecommendPage.RecommendsItem section;
    private int itemCount;

    /**
     * Used for animations and activity launches; the footer click casts it to MainActivity, so a
     * section that gets a footer needs a MainActivity context.
     */
    private Context context;

    public RecommendItemsAdapter(RecommendPage.RecommendsItem section, Context context) {
        super();
        this.section = section;
        this.context = context;

        // Example: a section named by one of categoryNames with 6 items gets itemCount 7, with
        // position 6 as the footer; any other name gets exactly 6 and no footer. section.name must
        // not be null, because isCategoryName trims it.
        if (isCategoryName(section.name)) {
            itemCount = section.items.size() + 1; // add more item;
        } else {
            itemCount = section.items.size();
        }

        Logger.log("recommendItemsAdapter", "constructor:itemCount:" + itemCount);
    }

    /**
     * An instance field initialiser runs before the constructor body, so isCategoryName can use
     * this array from the constructor even though it is declared below it.
     */
    private String[] categoryNames = {"推荐", "直播", "节目", "电视剧", "电影", "音乐", "纪录片", "卡通", "生活", "新闻"};

    @Override
    public int getItemCount() {
        Logger.log("recommendItemsAdapter", "getItemCount:" + itemCount);
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Recomputed from the name on every call rather than cached; position itemCount - 1 is the
        // footer only when the name matches.
        return (isCategoryName(section.name) && position == itemCount - 1)? TYPE_MORE : TYPE_NORMAL ; // add a footer item;
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {

        Logger.log("recommendItemsAdapter", "onBindViewHolder");

        // getItemViewType picks the branch here as well, so binding stays in step with the holder
        // that onCreateViewHolder built for the same view type.
        if (getItemViewType(position) == TYPE_NORMAL) {
            // For normal rows, position stays below section.items.size(), because the footer, if
            // any, is the only extra slot.
            final RecommendPage.VideoItem item = section.items.get(position);

            Logger.log("recommendItemsAdapter", "onBindViewHolder:normal");
            // Same switch as in onCreateViewHolder; each case writes only the holder fields its
            // layout lookup filled, since the others are null. An unknown layoutType matches no
            // case here and leaves the row's views as they were inflated.
            switch (section.layoutType) {

                case LAYOUT_HOT:
                    ImageLoader2.displayImage(R.drawable.default_480x270, holder.image, item.image);

                    holder.name.setText(item.name);
                    holder.desc.setText(item.desc);
                    // INVISIBLE keeps the tag line's space in the layout, whereas the music and tv
                    // list adapters use GONE.
                    if (item.tag != null && item.tag.length() > 0){
                        holder.series.setText(item.tag);
                        holder.series.setVisibility(View.VISIBLE);
                    } else {
                        holder.series.setVisibility(View.INVISIBLE);
                    }

                    Logger.log("recommendItemsAdapter", "onBindViewHolder:normal hot");
                    break;

                case LAYOUT_WEEK:
                    ImageLoader2.displayImage(R.drawable.default_480x270, holder.image, item.image);


                    holder.monthDay.setText(item.monthDay);
                    holder.name.setText(item.name);
                    holder.desc.setText(item.desc);
                    if (item.weekDay.trim().equals("周二")){

                    }

                    // Position 0 is styled as today. The else branch restores the look saved at
                    // creation time, which a recycled holder needs after it has shown position 0;
                    // without it, the white text and highlight background would stay on other
                    // days.
                    if (position == 0){
                        holder.weekToday.setVisibility(View.VISIBLE);
                        holder.weekDay.setBackgroundResource(R.drawable.bg_recommend_week);
                        holder.weekDay.setText(" " + item.weekDay);
                        holder.weekDay.setTextColor(Color.WHITE);
                    } else {
                        holder.weekToday.setVisibility(holder.weekTodayVisibility);
                        holder.weekDay.setBackgroundDrawable(holder.weekDayBackground);
                        holder.weekDay.setTextColor(holder.weekDayColors);
                        holder.weekDay.setText(item.weekDay);
                    }

                    if (item.tag != null && item.tag.length() > 0){
                        holder.series.setText(item.tag);
                        holder.series.setVisibility(View.VISIBLE);
                    } else {
                        holder.series.setVisibility(View.INVISIBLE);
                    }

                    Logger.log("recommendItemsAdapter", "onBindViewHolder:normal week");
                    break;

                case LAYOUT_TV:
                    ImageLoader2.displayImage(R.drawable.default_320x448, holder.image, item.image);

                    holder.name.setText(item.name);
                    holder.desc.setText(item.desc);

                    if (item.tag != null && item.tag.length() > 0) {
                        holder.series.setText(item.tag);
                        holder.series.setVisibility(View.VISIBLE);
                    } else {
                        holder.series.setVisibility(View.INVISIBLE);
                    }

                    Logger.log("recommendItemsAdapter", "onBindViewHolder:normal tv");
                    break;

                // Movie rows show only the poster and the item name, and the name is written into
                // the series view because the movie layout has no name or desc view.
                case LAYOUT_MOVIE:
                    ImageLoader2.displayImage(R.drawable.default_320x448, holder.image, item.image);
                    holder.series.setText(item.name);

                    Logger.log("recommendItemsAdapter", "onBindViewHolder:normal movie");
                    break;

                case LAYOUT_MUSIC:
                    ImageLoader2.displayImage(R.drawable.default_384x216, holder.image, item.image);

                    holder.name.setText(item.name);
                    holder.desc.setText(item.desc);

                    if (item.tag != null && item.tag.length() > 0){
                        holder.series.setText(item.tag);
                        holder.series.setVisibility(View.VISIBLE);
                    } else {
                        holder.series.setVisibility(View.INVISIBLE);
                    }

                    Logger.log("recommendItemsAdapter", "onBindViewHolder:normal music");

                    break;
            }

            // Installed after the switch for every layout. The listener captures this item and is
            // replaced on each bind, so recycled holders open the item they currently show.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_action));

                    VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
                    // The list adapters log their channel name here, but this one logs the item's
                    // name.
                    AnalyticsUtil.logPlayView(context, item.name);

                }
            });


            if (item.exclusive != null) {
                if (item.exclusive.trim().equals("")) {
                    holder.exclusiveBadge.setVisibility(View.INVISIBLE);
                } else {
                    holder.exclusiveBadge.setVisibility(View.VISIBLE);
                }
            }

            Logger.log("recommendItemsAdapter", "onBindViewHolder:normal done");

        } else if (getItemViewType(position) == TYPE_MORE) {

            Logger.log("recommendItemsAdapter", "onBindViewHolder:more");
            // The whole footer row is clickable; no item is read, so the footer needs no entry in
            // section.items.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // the footer has no video item; open the section's category
                    ((MainActivity)context).getMenuFragment().selectMenuItemByName(section.name);

                }
            });

        }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Logger.log("recommendItemsAdapter", "onCreateViewHolder");
        RecommendViewHolder holder;
        // viewType comes from getItemViewType; any value other than TYPE_NORMAL gets the footer
        // layout.
        if (viewType == TYPE_NORMAL) {

            Logger.log("recommendItemsAdapter", "onCreateViewHolder:normal");
            View view = null;
            switch (section.layoutType) {

                case LAYOUT_HOT:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_hot, null);
                    holder = new RecommendViewHolder(view);
                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);
                    holder.name = (TextView) view.findViewById(R.id.tvName);
                    holder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);

                    break;

                case LAYOUT_WEEK:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_week, null);
                    holder = new RecommendViewHolder(view);

                    holder.line = view.findViewById(R.id.vLine);
                    holder.weekDay = (TextView) view.findViewById(R.id.tvWeekDay);
                    holder.weekToday = (TextView) view.findViewById(R.id.tvWeekToday);
                    // The week layout's initial today visibility, weekday background and text
                    // colours are saved before any bind, so onBindViewHolder can restore them on
                    // rows other than position 0.
                    holder.weekTodayVisibility = holder.weekToday.getVisibility();
                    holder.weekDayBackground = holder.weekDay.getBackground();
                    holder.weekDayColors = holder.weekDay.getTextColors();
                    holder.monthDay = (TextView) view.findViewById(R.id.tvMonthDay);

                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.name = (TextView) view.findViewById(R.id.tvName);
                    holder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);
                    break;

                case LAYOUT_TV:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_tv, null);
                    holder = new RecommendViewHolder(view);
                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);
                    holder.name = (TextView) view.findViewById(R.id.tvName);
                    holder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);

                    break;

                case LAYOUT_MOVIE:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_movie, null);
                    holder = new RecommendViewHolder(view);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);
                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);

                    break;

                case LAYOUT_MUSIC:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_music, null);
                    holder = new RecommendViewHolder(view);
                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);
                    holder.name = (TextView) view.findViewById(R.id.tvName);
                    holder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);

                    break;

                // An unrecognised layoutType falls back to the music layout and its fields.
                default:
                    view = View.inflate(parent.getContext(), R.layout.item_recommend_music, null);
                    holder = new RecommendViewHolder(view);
                    holder.image = (ImageView) view.findViewById(R.id.ivImage);
                    holder.exclusiveBadge = (ImageView) view.findViewById(R.id.ivExclusive);
                    holder.name = (TextView) view.findViewById(R.id.tvName);
                    holder.desc = (TextView) view.findViewById(R.id.tvDesc);
                    holder.series = (TextView) view.findViewById(R.id.tvSeries);

                    break;

            }

        } else {
            Logger.log("recommendItemsAdapter", "onCreateViewHolder:more");

            View view = View.inflate(parent.getContext(), R.layout.part_recommend_more, null);
            holder = new RecommendViewHolder(view);
        }
        return holder;
    }

    /**
     * A linear, exact match of the trimmed name against categoryNames: surrounding whitespace is
     * ignored, but case and inner spacing count. A null name throws.
     */
    public boolean isCategoryName(String name) {

        boolean in = false;
        for (int i = 0; i < categoryNames.length; i++) {

            if (categoryNames[i].equals(name.trim())) {
                in = true;
                break;
            }

        }

        return in;
    }

    /**
     * One holder class serves every layout, and each layout fills only its own subset of fields.
     * The last three fields hold the week layout's original styling so it can be restored.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public View line;
        public TextView weekDay;
        public TextView weekToday;
        public TextView monthDay;
        public ImageView image;
        public TextView name;
        public TextView desc;
        public ImageView exclusiveBadge;
        public TextView series;
        public int weekTodayVisibility;
        public Drawable weekDayBackground;
        public ColorStateList weekDayColors;

        public RecommendViewHolder(View view) {
            super(view);

        }


    }

}
