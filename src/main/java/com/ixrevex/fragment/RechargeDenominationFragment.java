/*
 * Lets the user pick a recharge amount and pays it. A click on an amount button sets money and
 * calls creatNewOrder, which shows the loading dialog and, on a background thread, asks UserUtils
 * to create an order for the current user, payment type and amount. The handler receives the
 * resulting ZheStatus. For type 1, a successful status's remark goes to alipay, which runs the
 * Alipay PayTask on another thread and posts the raw result string back to parseAlipayData.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.pay.PayResult;
import com.ixrevex.utils.MyUtil;
import com.ixrevex.widget.LoadDialog;

/**
 * 面额
 */

public class RechargeDenominationFragment extends StatefulFragment implements OnClickListener {

	private static final int HANDLER_CREATE_ORDER = 1;
	private static final int HANDLER_ALIPAY = 2;
	private Dialog dialog;
	private int money;
	private int type;

	/**
	 * The dialog is dismissed even when the result is dropped, so it does not stay on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case HANDLER_CREATE_ORDER:
				parseZheStatus((ZheStatus) msg.obj);
				break;
			case HANDLER_ALIPAY:
				parseAlipayData((String) msg.obj);
				break;
			}
		}
	};

	protected void initViews(View view) {
		super.initViews(view);
		View hintLayout = view.findViewById(R.id.hintLayout);
		TextView hintContentView = (TextView) hintLayout.findViewById(R.id.hintContent);
		// The type defaults to 1 when the argument is absent. Only type 1 shows the hint and goes
		// on to Alipay after an order is created.
		type = getArguments().getInt("type", 1);
		if (type == 1) {
			hintLayout.setVisibility(View.VISIBLE);
			hintContentView.setText(getString(R.string.recharge_zhifubao_hint));
		} else {
			hintLayout.setVisibility(View.GONE);
		}
		view.findViewById(R.id.money_365).setOnClickListener(this);
		view.findViewById(R.id.money_500).setOnClickListener(this);
		view.findViewById(R.id.money_30).setOnClickListener(this);
		view.findViewById(R.id.money_50).setOnClickListener(this);
		view.findViewById(R.id.money_100).setOnClickListener(this);
		view.findViewById(R.id.money_200).setOnClickListener(this);

		dialog = new LoadDialog(getActivity(), R.style.dialog);
		((RelativeLayout) view.findViewById(R.id.contactInfo)).setVisibility(View.VISIBLE);
	}

	protected int setContentView() {
		return R.layout.fragment_recharge_denomination;
	}

	/**
	 * money is a field, so the order thread started next reads the amount set here. For example,
	 * money_100 sends 100.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.money_365:
			money = 365;
			break;
		case R.id.money_500:
			money = 500;
			break;
		case R.id.money_30:
			money = 30;
			break;
		case R.id.money_50:
			money = 50;
			break;
		case R.id.money_100:
			money = 100;
			break;
		case R.id.money_200:
			money = 200;
			break;
		}
		creatNewOrder();
	}

	private void creatNewOrder() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				ZheStatus status = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(),
						type, money);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, status));
			}
		}).start();
	}

	/**
	 * A status of 200 is success, any other status shows the server's message, and null shows a
	 * network error. The dialog is dismissed in all three cases. For a type other than 1, success
	 * does nothing further.
	 */
	private void parseZheStatus(ZheStatus data) {
		if (data == null) {
			showToast(R.string.error_not_network);
		} else if (data.getErrStatus() != 200) {
			showToast(data.getErrorMessage());
		} else {
			if (type == 1) {
				// The payment string for Alipay comes back in the status's remark field.
				alipay(data.getErrRemark());
			}
		}
		dialog.dismiss();
	}

	private void alipay(final String payInfo) {
		if (TextUtils.isEmpty(payInfo)) {
			showToast("创建订单失败");
			return;
		}
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow finishes and then returns the result
				// string.
				PayTask payTask = new PayTask(getActivity());
				String result = payTask.pay(payInfo, true);
				handler.sendMessage(handler.obtainMessage(HANDLER_ALIPAY, result));
			}
		};

		// 在后台线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * An empty result counts as failure. On success the host activity is cast to RechargeActivity,
	 * so this fragment has to be hosted by one.
	 */
	private void parseAlipayData(String resultData) {
		if (TextUtils.isEmpty(resultData)) {
			showToast("支付失败，可能是网络问题。");
			return;
		}
		PayResult payResult = new PayResult(resultData);
		MyUtil.log(resultData);
		MyUtil.log(payResult.toString());
		String resultStatus = payResult.getResultStatus();
		// resultStatus 为“9000”代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			((RechargeActivity) getActivity()).goToRechargeSuccess();
		} else {
			// "8000"代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				showToast("支付结果确认中");
			} else {
				// 其他值判断为支付失败
				showToast("支付失败");
			}
		}
	}

	@Override
	public void onDetach() {
		// Closes a dialog that an order still in progress would otherwise leave showing, then
		// drops any queued results.
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}
}
