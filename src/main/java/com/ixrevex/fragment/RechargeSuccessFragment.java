/*
 * Shows the account and balance after a recharge, first from locally cached values and then
 * refreshed from the server. prepareData shows a loading dialog and fetches user info on a worker
 * thread, and onResume fetches it again. The handler updates the balance text from the result and
 * saves the new amounts through CFun.saveMoney. With fromChannel set to 1, it finishes the
 * activity once the refresh arrives.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

public class RechargeSuccessFragment extends StatefulFragment {

	private static final int HANDLER_INIT = 1;

	private Dialog dialog;

	private User user;

	private TextView account;
	private TextView balance;

	// 为 1 时，获取用户信息后直接结束当前 activity
	private int fromChannel = 0;

	/**
	 * Dismisses the dialog before the finishing check, so the dialog closes even when the result
	 * is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (isFinishing()) {
				return;
			}

			switch (msg.what) {
			case HANDLER_INIT:
				if (msg.obj != null) {
					// A null result or a ZheStatus object is ignored; only an AppUserInfo updates
					// the balance.
					if (!(msg.obj instanceof ZheStatus)) {
						AppUserInfo appUserInfo = (AppUserInfo) msg.obj;
						String expDate = appUserInfo.getExpireDate();

						// An empty expire date shows the paid and given money, and any other date
						// shows the expiry line instead.
						if (expDate.equals("")) {
							balance.setText(Html.fromHtml(getString(R.string.b_balance2, appUserInfo.getTotalMoney(), appUserInfo.getTotalGiveMoney())));
						} else {
							balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));
						}

						// The fresh amounts are saved locally, and with fromChannel 1 the activity
						// closes right after.
						CFun.saveMoney(appUserInfo.getTotalMoney(), appUserInfo.getTotalGiveMoney(), appUserInfo.getExpireDate());

						if (fromChannel == 1) {
							getActivity().finish();
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		fromChannel = getArguments().getInt("fromchannel", 0);
		user = UserLocal.getInstance().getUser();
		dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);

		account = (TextView) view.findViewById(R.id.account);
		// The account line uses the phone number and falls back to the nickname when the phone is
		// empty.
		if (TextUtils.isEmpty(user.getPhone())) {
			account.setText(Html.fromHtml(getString(R.string.account, user.getNickname())));
		} else {
			account.setText(Html.fromHtml(getString(R.string.account, user.getPhone())));
		}

		balance = (TextView) view.findViewById(R.id.balance);

		int moneyTotal = UserLocal.getInstance().getMoneyTotal();
		int giveMoneyTotal = UserLocal.getInstance().getGiveMoneyTotal();
		String expDate = UserLocal.getInstance().getExpDate();

		// Same rule as the handler, applied to the cached values so a balance shows before the
		// refresh returns.
		if (expDate.equals("")) {
			balance.setText(Html.fromHtml(getString(R.string.b_balance2, moneyTotal, giveMoneyTotal)));
		} else {
			balance.setText(String.format(getString(R.string.usercenterbaonian), expDate));
		}

		// Back home goes through RechargeActivity.back, while the centre button finishes the
		// activity directly.
		view.findViewById(R.id.btnBackHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((RechargeActivity) getActivity()).back();
			}
		});

		view.findViewById(R.id.btnCenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

	}

	@Override
	protected void prepareData() {
		super.prepareData();
		// Only this fetch shows the loading dialog; the fetch from onResume runs without it, and
		// the handler dismisses it either way.
		dialog.show();
		getUserInfo();
	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(HANDLER_INIT, UserUtils.getUserInfo(user.getId())));
			}
		}).start();
	}

	@Override
	public void onDetach() {
		if (dialog != null) {
			dialog.dismiss();
		}
		// Clearing queued messages keeps a late user-info result from updating views after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_success;
	}
}
