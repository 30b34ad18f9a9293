/*
 * Modal loading dialog that implements Loader by showing itself on loadStart and dismissing itself
 * on either loadFailure or loadSuccess. The message is kept in mMsg until onCreate inflates the
 * layout, so setMessage works whether it is called before or after the dialog is first shown.
 */
package com.mirevio.pad.net.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mirevio.pad.R;

public class DialogLoading extends Dialog implements Loader {

    private String mMsg;

    private TextView mMsgTv;

    public DialogLoading(Context context) {
        this(context, R.style.dialog);
    }

    public DialogLoading(Context context, int theme) {
        super(context, theme);
        // The default text comes from a string resource, and LoaderFactory replaces it only for a
        // non-empty message.
        mMsg = context.getString(R.string.loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_dialog_loading);
        mMsgTv = (TextView) findViewById(R.id.msg);
        mMsgTv.setText(mMsg);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg) {
        mMsg = msg;
        if (mMsgTv != null) {
            mMsgTv.setText(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and outside touches are turned off in onCreate, so the user cannot
        // close the dialog; it closes only through dismiss.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void loadStart() {
        show();
    }

    @Override
    public void loadFailure() {
        dismiss();
    }

    @Override
    public void loadSuccess() {
        dismiss();
    }
}
