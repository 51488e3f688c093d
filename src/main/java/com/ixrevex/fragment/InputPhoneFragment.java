/*
 * Collects a phone number and sends it to the server, either to log in or to bind it to the
 * current local user, depending on the "isLogin" argument. initViews prefills the field from the
 * device's line number and builds the loading dialog. next() validates the input and uploadData()
 * runs the UserUtils call on a worker thread. The worker posts the result to the handler as
 * message 1, and the handler closes the dialog and branches on the returned status. The phone,
 * isLogin and mCode fields are written on the UI thread before the worker starts, and the worker
 * reads them.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrevex.LoginActivity;
import com.ixrevex.R;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.UserLoadDialog;

import org.jsoup.internal.StringUtil;

public class InputPhoneFragment extends StatefulFragment {
	private EditText etPhone;
	private boolean isLogin;
	private boolean canChangeUser;
	private String phone;
	private String mCode ;
	private Dialog dialog;
	private CommonDialog changeUserDialog;
	/**
	 * Created at field initialisation, so it uses the looper of the thread that builds the
	 * fragment; it closes the dialog before the finishing check so the spinner never stays up.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				// A null result from UserUtils is reported as an unknown error, as is any result
				// that is not a ZheStatus.
				if (msg.obj == null) {
					showToast(R.string.error_unknown);
				} else {
					if (msg.obj instanceof ZheStatus) {
						ZheStatus status = (ZheStatus)msg.obj;
						switch (status.getErrStatus()) {
						case StatusCodeConstant.CODE_SUCCESS:
							((LoginActivity)getActivity()).goToLogin(phone, isLogin,1);
							break;
						// Status 27 shows the change-user dialog only when the "canchangeuser"
						// argument allowed it; otherwise the server message is shown like any
						// other error.
						case 27:
							//提示更换用户
							if (canChangeUser) {
								showExitDialog();
							} else {
								showToast(status.getErrorMessage());
							}
							break;
						default:
							showToast(status.getErrorMessage());
							break;
						}
					} else {
						showToast(R.string.error_unknown);
					}
				}
			}
		}
	};
	@Override
	protected int setContentView() {
		return R.layout.fragment_input_phone;
	}
	
	@Override
	protected void initViews(View parentView) {
		super.initViews(parentView);
		// Both flags default to true when the argument is absent, so a bare fragment works in
		// login mode.
		isLogin = getArguments().getBoolean("isLogin", true);
		canChangeUser = getArguments().getBoolean("canchangeuser", true);
		// Computed once per view creation and sent with every login or bind request from this
		// screen.
		mCode = CFun.getUUID(getActivity());
		dialog = new UserLoadDialog(getActivity(), R.style.loading_dialog);
		Button btnNext = (Button)parentView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		etPhone = (EditText)parentView.findViewById(R.id.etPhone);
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String number = tm.getLine1Number();
		if (!StringUtil.isBlank(number)) {
			// For example, "8613912345678" has its first "1" at index 2 and becomes "13912345678";
			// an index of 0 or -1 leaves the number unchanged.
			int i = number.indexOf("1");
			// drop any prefix before the first "1"
			if (i > 0) {
				number = number.substring(i);
			}
			etPhone.setText(number);
		}
	}
	private void next() {
		// Stored in a field because the worker thread sends it and the success branch passes it on
		// to goToLogin.
		phone = etPhone.getText().toString().trim();
		if (StringUtil.isBlank(phone)) {
			Toast.makeText(getActivity(), getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		//检測号码是否是手机号码
		if(phone.length()!=11){
			Toast.makeText(getActivity(), getString(R.string.check_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		uploadData();
	}
	
	private void uploadData() {
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int uId = UserLocal.getInstance().getUser().getId();
				Object result = null;
				if (isLogin) {
					result = UserUtils.login(phone, mCode, uId);
				} else {
					result = UserUtils.BindMobile(phone, uId, mCode, "");
				}
				// What 1 is the only message code the handler acts on.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}
	
	@Override
	public void onDetach() {
		dialog.dismiss();
		// Clears every queued message, so a result that is already waiting is not handled after
		// detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
	private void showExitDialog(){
		// Built once and reused on later status-27 replies.
		if(changeUserDialog==null){
			changeUserDialog = new CommonDialog(getActivity(), new View.OnClickListener(){
				@Override
				public void onClick (View v) {
					if (v.getId() == R.id.btn_ok) {
						// Switches to login mode, so the retry calls UserUtils.login with the same
						// phone instead of binding; any other button finishes the activity.
						isLogin = true;	
						uploadData();
						changeUserDialog.dismiss();
					}else{
						changeUserDialog.cancel();
						getActivity().finish();		
					}
				}
			});
			changeUserDialog.setMessages(R.string.msg_change_note);
		}
		changeUserDialog.show();
	}
}
