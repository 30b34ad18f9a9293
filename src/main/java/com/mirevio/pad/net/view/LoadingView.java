/*
 * Overlay that shows a spinner or a failure message inside a given parent ViewGroup and implements
 * Loader. mShowWhat tracks the state: DISMISS means the inflated root is detached, while
 * SHOW_LOADING and SHOW_FAILURE mean it is attached with one section visible. loadStart and
 * loadFailure attach the root only when coming from DISMISS, and loadSuccess detaches it. A tap
 * anywhere on the root calls the refresh listener, if one is set.
 */
package com.mirevio.pad.net.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.util.AnimationUtil;

public class LoadingView implements Loader {

    public static final int DISMISS = 1;

    public static final int SHOW_LOADING = 2;

    public static final int SHOW_FAILURE = 3;

    /**
     * 当前的显示状态
     */
    private int mShowWhat;

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener;

    private TextView mLoadFailureReasonTv;

    private View mLoadingIcon;

    private ViewGroup mParent;

    private ViewGroup mRoot;

    private View mLoadingRoot;

    private View mLoadFailureRoot;

    public LoadingView(Context context, ViewGroup parent) {
        if (parent == null) {
            throw new IllegalArgumentException("parent can't be null.");
        }
        mParent = parent;
        // The root is inflated without a parent, so it is attached and detached by hand in the
        // load callbacks.
        mRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.loader_loadingview, null);

        mLoadingRoot = mRoot.findViewById(R.id.loading_root);
        mLoadFailureRoot = mRoot.findViewById(R.id.load_failure_root);
        mLoadFailureReasonTv = (TextView) mRoot.findViewById(R.id.load_failure_reason);
        mLoadingIcon = mRoot.findViewById(R.id.ivLoadingIcon);

        mRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh();
                }
            }
        });

        mShowWhat = DISMISS;
    }

    public void setLoadFailureReason(String reason) {
        mLoadFailureReasonTv.setText(reason);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void loadStart() {
        // Repeated loadStart calls are ignored, so the root is never added twice. Coming from
        // failure, this only swaps the visible section and restarts the spin.
        if (mShowWhat == DISMISS) {
            mParent.addView(mRoot);
        } else if(mShowWhat == SHOW_LOADING){
            return;
        }
        mShowWhat = SHOW_LOADING;
        mLoadingRoot.setVisibility(View.VISIBLE);
        AnimationUtil.startSpinning(mLoadingIcon);
        mLoadFailureRoot.setVisibility(View.GONE);
    }

    @Override
    public void loadFailure() {
        // Same guard as loadStart: a second failure is ignored, and the root is attached at most
        // once.
        if (mShowWhat == DISMISS) {
            mParent.addView(mRoot);
        } else if(mShowWhat == SHOW_FAILURE){
            return;
        }
        mShowWhat = SHOW_FAILURE;
        mLoadingRoot.setVisibility(View.GONE);
        mLoadFailureRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadSuccess() {
        mShowWhat = DISMISS;
        mParent.removeView(mRoot);
    }

    public int showWhat() {
        return mShowWhat;
    }

}
