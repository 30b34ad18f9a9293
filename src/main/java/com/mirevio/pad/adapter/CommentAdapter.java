/*
 * Renders a video's comment list: each row shows the comment's author, text, date and avatar, an
 * optional quoted original comment, a like count and a reply button. Liked state per commentId
 * lives in a map owned by the adapter. The constructor and setItems seed that map with false for
 * new ids, and setItems keeps existing entries. A like click sends a "/comment/up" request;
 * success bumps the count and marks the comment liked, while an error shows a toast and re-enables
 * the button. A reply click only posts a message to the handler passed in by the caller.
 */
package com.mirevio.pad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevio.pad.R;
import com.mirevio.pad.fragment.VideoPlayerTabletFragment;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayerCommentList;
import com.mirevio.pad.net.entity.PlayerCommentList.Data;
import com.mirevio.pad.util.ImageLoader2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频评论列表
 * 
 */
@SuppressLint("UseValueOf")
public class CommentAdapter extends BaseListAdapter<PlayerCommentList.Data> {

    private Handler messageHandler;
    /**
     * Key is commentId; the value becomes true only after a like request succeeds. A missing key
     * is treated as not liked.
     */
    private Map<Integer, Boolean> likedStates; //保存点赞信息 
    public CommentAdapter(Context context, List<Data> items, Handler messageHandler) {
        super(context, items);
        // Receives reply requests built in getView; it must be non-null once a reply button is
        // clicked.
        this.messageHandler = messageHandler;

        likedStates = new HashMap<Integer, Boolean>();
        if (items != null) {
            for (Data data : items) {
                likedStates.put(data.commentId, new Boolean(false));
            }
        }
    }

    @Override
    public void setItems(List<Data> items) {
        // Existing entries are kept and only unseen ids are added as false, so a comment liked
        // earlier stays liked after the list is refreshed.
        super.setItems(items);
        if (items != null) {
            for (Data data : items) {
                if (likedStates.get(data.commentId) == null) {
                    likedStates.put(data.commentId, new Boolean(false));
                }
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows themselves are never enabled, so only the like and reply views inside a row react
        // to touches.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Data item = getItems().get(position);
        ViewHolder holder;
        // Holder pattern: a recycled row reuses the views looked up once and stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_comment, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivCommentAvatar);
            holder.commentBy = (TextView) convertView.findViewById(R.id.tvCommentBy);
            holder.comment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.date = (TextView) convertView.findViewById(R.id.tvDate);
            holder.originLayout = (LinearLayout) convertView.findViewById(R.id.llOriginComment);
            holder.originComment = (TextView) convertView.findViewById(R.id.tvOriginComment);
            holder.originCommentBy = (TextView) convertView.findViewById(R.id.tvOriginCommentBy);
            holder.niceView = (TextView) convertView.findViewById(R.id.tvNiceComment);
            holder.replyView = (TextView) convertView.findViewById(R.id.tvReplyCommet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageLoader2.displayImage(R.drawable.comment_avatar_default, holder.avatar, item.commentAvatar);
        holder.commentBy.setText(item.commentBy);
        holder.comment.setText(item.comment);
        holder.date.setText(item.date);
        // Both branches set visibility because a recycled row may still carry the previous
        // comment's state.
        if (item.originComment != null) {
            holder.originLayout.setVisibility(View.VISIBLE);
            holder.originComment.setText(item.originComment.comment);
            holder.originCommentBy.setText("回复:" + item.originComment.commentBy);
        } else {
            holder.originLayout.setVisibility(View.GONE);
        }

        // 点赞
        if (likedStates.get(item.commentId) != null && likedStates.get(item.commentId)) {//已经点赞
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_nice_comment_pre);
            holder.niceView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_nice_comment_nor);
            holder.niceView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        holder.niceView.setText(item.up + "");
        // The tag records which comment this recycled view currently shows, so the async callback
        // can check it before touching the view.
        holder.niceView.setTag(item.commentId);
        holder.niceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A comment already liked in this adapter ignores further clicks.
                if (likedStates.get(item.commentId) != null && likedStates.get(item.commentId)) {//已经点赞

                } else {
                    // Clicks are disabled while the request runs to stop duplicate likes. The view
                    // stays disabled after success and is re-enabled only on error.
                    v.setClickable(false);
                    ParamsBuilder params = new ParamsBuilder();
                    params.put("commentId", String.valueOf(item.commentId));

                    // Captured for the callback, which compares it against the view's tag and uses
                    // it as the map key.
                    final int commentId = item.commentId;
                    JsonRequest.getJson("/comment/up", params.addCommonParams(), EmptyEntity.class,
                            new EntityCallback() {

                        @Override
                        public void onSuccess(JsonEntity entity) {
                            handleSuccess((EmptyEntity) entity);
                        }

                        public void handleSuccess(EmptyEntity entity) {
                            // The count on the data item is bumped even if the row was recycled,
                            // so the next bind shows the new value.
                            item.up = item.up + 1;
                            // The view is updated only if it still shows this comment. For
                            // example, if the row was rebound from comment 42 to 57 before the
                            // response, the tag is 57 and the view is left alone; the next getView
                            // redraws it from item and likedStates.
                            if (Integer.valueOf(commentId).equals(v.getTag())) {
                                ((TextView) v).setText(item.up + "");
                                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_nice_comment_pre);
                                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(drawable,
                                        null, null, null);
                            }
                            likedStates.put(commentId, new Boolean(true));
                        };

                        @Override
                        public void onError(int retCode, String errMsg) {
                            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                            super.onError(retCode, errMsg);
                            // Re-enabled only on error so the user can try the like again.
                            v.setClickable(true);
                        }
                    });
                }
            }
        });

        // 回复
        holder.replyView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // arg1 carries the replied comment's id, arg2 the video id and obj the author's
                // name, for the handler to build its reply dialog.
                Message msg = new Message();
                msg.what = VideoPlayerTabletFragment.MSG_SHOW_COMMENT_DIALOG;
                msg.arg1 = item.commentId; //回复评论id
                msg.arg2 = item.videoId; //播放的视频id
                msg.obj = item.commentBy;
                messageHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on recycled rows.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView commentBy;
        public TextView comment;
        public TextView date;

        public LinearLayout originLayout;

        public TextView originComment;
        public TextView originCommentBy;

        public TextView niceView;
        public TextView replyView;
    }
}
