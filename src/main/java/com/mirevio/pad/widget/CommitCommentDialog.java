/*
 * Lets the user write a comment on a video, or a reply when a comment id is given, and posts it to
 * the comment endpoint. initControls wires up the title, a live count of remaining characters and
 * the commit button. On success the dialog closes and tells the owner's handler to reload
 * comments, passing the comment and video ids.
 */
package com.mirevio.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.fragment.VideoPlayerTabletFragment;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.util.ToastUtil;

public class CommitCommentDialog extends Dialog
{
  public static final String TAG = "CommentLoginDialog";
  private static final String PARAMS_VIDEO_ID = "videoId";
  private static final String PARAMS_COMMENT_ID = "commentId";
  private static final String PARAMS_CONTENT = "content";
  private int videoId;
  private int commentId;
  private Handler handler;
  private String title;
  
  // 构造方法 
  public CommitCommentDialog(Context context, int theme, Handler handler,int commentId,int videoId,String title)
  {
    super(context, theme);
    setContentView(R.layout.dialog_commit_comment);
    this.commentId=commentId;
    this.videoId=videoId;
    this.handler=handler;
    this.title=title;
    initControls();
  }
  
  // 初始化控件 
  private void initControls() 
  {
    ImageView ivClose= (ImageView)findViewById(R.id.ivClose);
    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    
    TextView tvTitle= (TextView)findViewById(R.id.tvTitle);
    // An empty title gives the new-comment heading; any other title is shown after the reply
    // prefix.
    if(title.equals("")) {
      tvTitle.setText("添加评论");
    }else {
      tvTitle.setText("回复"+title);
    }
    
    
    final TextView tvTextCount= (TextView)findViewById(R.id.tvTextCount);
    
    final EditText etCreateComment=(EditText)findViewById(R.id.etCreateComment);
    etCreateComment.addTextChangedListener(new TextWatcher()
    {  
      public void onTextChanged(CharSequence s, int start, int before, int count){
      }
      
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }
      
      public void afterTextChanged(Editable s) 
      {
        // The remaining count is 150 minus the current length, so 20 characters gives 130; the
        // value is not clamped here, so text longer than 150 shows a negative number.
        int surplus=150-etCreateComment.getText().toString().length();
        tvTextCount.setText("还可以输入"+surplus+"字");
      }
    });
    
    Button btnCommit=(Button)findViewById(R.id.btnCommit);
    btnCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The button stays disabled until the request finishes on either path, so repeated taps do
        // not post the same comment twice.
        v.setClickable(false);
        ParamsBuilder params=new ParamsBuilder();
        params.put(PARAMS_VIDEO_ID, String.valueOf(videoId));
        // A commentId of 0 means a top-level comment, so the commentId parameter is left out.
        if(commentId!=0)
          params.put(PARAMS_COMMENT_ID, String.valueOf(commentId));
        params.put(PARAMS_CONTENT, etCreateComment.getText().toString());
        JsonRequest.postJson("/comment/write", params.addCommonParams(),EmptyEntity.class, new EntityCallback<EmptyEntity>()
        {
          @Override
          public void onSuccess(EmptyEntity result) {
            ToastUtil.showSuccessToast("提交成功");
            dismiss();

            // arg1 and arg2 carry the ids so the receiver knows which comments to reload.
            Message m=new Message();
            m.what=VideoPlayerTabletFragment.MSG_RELOAD_COMMENTS;
            m.arg1=commentId;
            m.arg2=videoId;
            handler.sendMessage(m);
            v.setClickable(true);
          }

          @Override
          public void onError(int code, String msg) {
            ToastUtil.showErrorToast(msg);
            super.onError(code, msg);
            v.setClickable(true);
          }
        });
      }
    });
  }
}
