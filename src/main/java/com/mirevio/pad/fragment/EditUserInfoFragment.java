/*
 * Lets the user change their nickname. It prefills the field from the stored nickname and shows
 * the stored avatar. On commit it validates the trimmed text and posts it with the ticket to
 * /user/modifynickname. The committing flag blocks repeat submissions while a request is in
 * flight, and only the error and failure callbacks clear it. On success the new nickname is saved
 * to preferences, and the popped menubar fragment, cast to UserWatchInfoFragment, is told to
 * refresh its nickname.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.StringEntity;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.widget.CustomClearEditText;

@SuppressLint("InflateParams")
public class EditUserInfoFragment extends Fragment implements OnClickListener {

	protected static final String TAG = "EditUserInfoFragment";

	private View rootView;
	private CustomClearEditText nicknameEdit;
	private ImageView headerPic;

	private ProgressBar progressBar;
	private String headerPicUrl;
	private String oldNickname;
	/**
	 * Set from a valid commit until the request errors or fails, and onClick ignores commit taps
	 * while it is set; the success path does not reset it.
	 */
	private boolean committing;

	private InputMethodManager inputMethodManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept so that every click can hide the soft keyboard from the nickname field's window.
		inputMethodManager = (InputMethodManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		// Both values are read on each view creation; oldNickname is what a commit is compared
		// against, so resubmitting the stored name is rejected.
		headerPicUrl = AppInfoUtil.getAvatar();
		oldNickname = PreferenceUtil.getString("nickname");
		rootView = inflater.inflate(R.layout.fragment_editinfo, null);
		initViews();
		return rootView;
	}

	private void initViews() {

		nicknameEdit = (CustomClearEditText) rootView
				.findViewById(R.id.editNickname);
		nicknameEdit.setFocusable(true);
		nicknameEdit.setFocusableInTouchMode(true);
		nicknameEdit.requestFocus();

		((TextView) rootView.findViewById(R.id.txtRightbarTitle))
				.setText("修改个人资料");
		ImageView backButton = (ImageView) rootView.findViewById(R.id.imgBack);
		backButton.setOnClickListener(this);

		if (oldNickname != null) {
			nicknameEdit.setText(oldNickname);
			// The caret goes after the last character, e.g. a 5-character stored name puts it at
			// index 5.
			nicknameEdit.setSelection(oldNickname.length());
		}

		headerPic = (ImageView) rootView.findViewById(R.id.imgUserPic);
		// A non-empty avatar URL gets the bordered frame and the loaded image; otherwise only the
		// default frame drawable is set and the ImageView is not filled.
		if (!TextUtils.isEmpty(headerPicUrl)) {
			rootView.findViewById(R.id.llHeaderView).setBackgroundResource(
					R.drawable.user_headerpic_borderbg);
			ImageLoader2.displayImage(0, headerPic, headerPicUrl);
		} else {
			rootView.findViewById(R.id.llHeaderView).setBackgroundResource(
					R.drawable.user_headerpic_default);

		}

		Button btnCommit = (Button) rootView.findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(this);

		progressBar = (ProgressBar) rootView.findViewById(R.id.psbCommitInfo);

	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden on every click, back included, before the view id is dispatched.
		inputMethodManager.hideSoftInputFromWindow(nicknameEdit
				.getWindowToken(), 0);

		switch (v.getId()) {
		case R.id.imgBack:
			((MainActivity) getActivity()).popMenubarToPosition(0);

			break;

		case R.id.btnCommit:
			if (committing) {
				break;
			}
			String nickname = nicknameEdit.getText().toString().trim();

			// The text is trimmed first, so input of only spaces counts as empty; a case-sensitive
			// match with oldNickname means nothing changed and no request is sent.
			if (TextUtils.isEmpty(nickname)) {
				ToastUtil.showErrorToast("昵称不能为空");
			} else {
				if (nickname.equals(oldNickname)) {
					ToastUtil.showErrorToast("你没有做任何修改");
				} else {
					// The spinner and the flag are set before the request so that the result
					// callbacks can undo them.
					progressBar.setVisibility(View.VISIBLE);
					committing = true;
					nicknameEdit.clearFocus();
					commitNickname();
				}
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Puts the caret at the trimmed text's length and makes the field focusable, without
	 * requesting focus itself; e.g. "abc  " trims to length 3, so the caret lands at 3, before the
	 * trailing spaces.
	 */
	public static void focusEditTextAtEnd(EditText edittext) {

		if (!TextUtils.isEmpty(edittext.getText().toString().trim())) {
			edittext.setSelection(edittext.getText().toString().trim().length());
		}

		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);

	}

	private void commitNickname() {

		ParamsBuilder paramsBuilder = new ParamsBuilder();
		paramsBuilder.put("ticket", AppInfoUtil.getTicket());
		// The value is read from the field at submit time. The success callback stores this same
		// value.
		final String nickname = nicknameEdit.getText().toString().trim();
		paramsBuilder.put("nickname", nickname);
		Logger.log(TAG, "nickname="
				+ nicknameEdit.getText().toString().trim());

		JsonRequest.getJson("/user/modifynickname", paramsBuilder.getParams(),
				StringEntity.class, new EntityCallback() {

					@Override
					public void onSuccess(JsonEntity entity) {
						onNicknameSaved((StringEntity) entity);
					}

					// Stores exactly the submitted value and hides the spinner, then pops the
					// menubar fragment only while still attached; the cast requires the popped
					// fragment to be a UserWatchInfoFragment.
					public void onNicknameSaved(StringEntity stringEntity) {

						ToastUtil.showSuccessToast("修改昵称成功");
						PreferenceUtil.putString("nickname",
								nickname);
						progressBar.setVisibility(View.GONE);

						if (getActivity() != null) {
							UserWatchInfoFragment userWatchInfoFragment = (UserWatchInfoFragment) ((MainActivity) getActivity())
									.popMenubarFragment();

							userWatchInfoFragment.updateNickname();
						}
					}

					// A server-reported error shows its message, clears the flag so the user can
					// retry, moves the caret to the end and requests focus.
					@Override
					public void onError(int errorCode, String errorMsg) {
						super.onError(errorCode, errorMsg);
						Logger.log(TAG, "errorMsg====" + errorMsg);
						ToastUtil.showErrorToast(errorMsg);
						progressBar.setVisibility(View.GONE);
						committing = false;
						focusEditTextAtEnd(nicknameEdit);
						nicknameEdit.requestFocus();
					}

					@Override
					public void onFailure(int statusCode, String errorMsg,
							Throwable e) {

						// A transport failure recovers the same way as onError but does not
						// request focus.
						super.onFailure(statusCode, errorMsg, e);
						Logger.log(TAG, "errorMsg====" + errorMsg);
						ToastUtil.showErrorToast(errorMsg);
						progressBar.setVisibility(View.GONE);
						committing = false;
						focusEditTextAtEnd(nicknameEdit);
					}
				});
	}
}
