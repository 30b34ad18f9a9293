/*
 * A frame that inflates a loading layout to fill itself and sends taps on that layout's outer
 * container to a subclass-defined dismissLoading. The inner loading panel is made non-clickable,
 * so it does not consume taps itself.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirevio.pad.R;

public abstract class LoadingView extends FrameLayout {

    /**
     * Kept so that initContent, which both constructors call, can inflate with it.
     */
    private Context context;
    private View view;
    private LinearLayout llLoading;


    public LoadingView(Context context) {
        super(context);
        this.context=context;
        initContent();
    }

    public LoadingView(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initContent();
    }

    /**
     * Each call inflates and adds a new copy of the layout on top of any earlier copy.
     */
    public void initContent(){
        view=View.inflate(context, R.layout.popupwindow_loading, null);
        RelativeLayout rlLoadingContainer= (RelativeLayout) view.findViewById(R.id.rlLoadingContainer);
        llLoading=(LinearLayout)view.findViewById(R.id.llLoading);

        // A tap anywhere on the container ends in the subclass's dismissLoading.
        rlLoadingContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoading();
            }
        });

        // Because it is not clickable, a tap on the panel is not consumed there and can reach the
        // container's listener.
        llLoading.setClickable(false);

        // MATCH_PARENT on both axes makes the overlay cover the whole frame.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.invalidate();
    }

    /**
     * 点击加载容器时调用
     */
    public abstract void dismissLoading();

}
