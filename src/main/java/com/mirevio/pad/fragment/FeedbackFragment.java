/*
 * Shows a feedback form with a required problem description and a contact field, and sends both to
 * the server's feedback endpoint. onCreateView inflates the layout and wires the back and submit
 * buttons to onClick. onClick hides the soft keyboard, then either pops this fragment or checks
 * the description and calls submitFeedback. The progress bar's visibility doubles as the in-flight
 * flag: submitFeedback shows it before sending, and the success, error and failure callbacks each
 * hide it again.
 */
package com.mirevio.pad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ToastUtil;

/**
 * 意见反馈
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "RetroactionFragment";

    private View rootView;
    private EditText questionEdit;
    private EditText contactEdit;
    /**
     * Taken from the application context and used only to hide the keyboard for the two edit
     * fields.
     */
    private InputMethodManager inputMethodManager;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params on the layout's root element are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.fragment_retroaction, null);
        inputMethodManager = (InputMethodManager) getActivity()
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        initViews();
        return rootView;
    }

    private void initViews() {

        ((ImageView) rootView.findViewById(R.id.imgBack)).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.txtRightbarTitle)).setText(getResources()
                .getString(R.string.acocount_advices_str));

        ((TextView) rootView.findViewById(R.id.btnAdviceCommit))
                .setOnClickListener(this);

        this.questionEdit = (EditText) rootView
                .findViewById(R.id.editQuestionDes);
        this.contactEdit = (EditText) rootView
                .findViewById(R.id.editContactWay);
        this.progressBar = (ProgressBar) rootView
                .findViewById(R.id.psbAdviceRequestBar);
    }

    @Override
    public void onClick(View v) {
        // Both fields are dismissed before the switch, so the keyboard closes whichever field had
        // focus, for either button.
        inputMethodManager.hideSoftInputFromWindow(questionEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(contactEdit.getWindowToken(), 0);
        switch (v.getId()) {
        case R.id.btnAdviceCommit:
            // Only the description is required; an empty contact is sent as an empty string. Text
            // is sent as typed, without trimming.
            if (!TextUtils.isEmpty(questionEdit.getText().toString()))
                submitFeedback();
            else
                ToastUtil.showErrorToast("请输入问题描述");
            break;

        case R.id.imgBack:
            ((MainActivity) getActivity()).popMenubarFragment();
            break;
        }
    }

    private void submitFeedback() {
    	// The visible progress bar marks a request in flight, so taps while one is pending are
    	// ignored.
    	if (progressBar.getVisibility() == View.VISIBLE)
    		return;
    	progressBar.setVisibility(View.VISIBLE);

        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.put("osType", "android");
        paramsBuilder.put("device", AppInfoUtil.getModel());
        paramsBuilder.put("content", questionEdit.getText().toString());
        paramsBuilder.put("contact", contactEdit.getText().toString());

        // The response is parsed into EmptyEntity, whose contents are never read. Reaching
        // onSuccess is enough to trigger handleResponse.
        JsonRequest.getJson("/pad/feedback", paramsBuilder.getParams(), EmptyEntity.class,
                new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity entity) {
                        EmptyEntity emptyEntity = (EmptyEntity) entity;
                        handleResponse(emptyEntity);
                    }

                    @Override
                    public void onError(int errCode, String err) {
                        // Hiding the progress bar here is what allows another submission, because
                        // submitFeedback returns early while the bar is visible.
                        super.onError(errCode, err);
                    	progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int errCode, String err, Throwable t) {
                        super.onFailure(errCode, err, t);
                    	progressBar.setVisibility(View.GONE);
                    }
                    
                    public void handleResponse(EmptyEntity emptyEntity) {
                    	ToastUtil.showSuccessToast("提交成功,感谢您的参与.");
                        // The activity can be gone by the time the response arrives, so the pop is
                        // skipped then. The toast and the progress bar update still run.
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).popMenubarFragment();
                        }
                    	progressBar.setVisibility(View.GONE);
                    }

                });
    }
}
