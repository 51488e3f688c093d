/*
 * Lets the user pick a fixed recharge amount, creates an order on the server, then builds a signed
 * payment request and hands it to the IpaynowPlugin. A button click sets money and starts a worker
 * thread, which posts the ZheStatus result to the handler. For type 4, parseZheStatus stores the
 * signing key, fills reqParams and runs GetMessage. GetMessage signs reqParams and passes the
 * result to the plugin, which reports back through onIpaynowTransResult. money, type, md5Key and
 * reqParams are shared across these steps, so creatPayMessage has to run before GetMessage reads
 * the map.
 */
package com.ixrevex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.RechargeActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UrlEncodeUtils;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.LoadDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RechargeDenominationFragmentWeiXin extends StatefulFragment
		implements ReceivePayResult, View.OnClickListener {

	private static final int HANDLER_CREATE_ORDER = 1;
	private static final int HANDLER_WXPPAY = 2;

	/**
	 * Signing key taken from the order response's error remark in parseZheStatus and read later by
	 * GetMessage; being static, it is shared by every instance of this fragment.
	 */
	private static String md5Key = "";

	private Context context;

	private Dialog dialog;

	/**
	 * Payment type read from the arguments, defaulting to 4; only type 4 shows the hint and goes
	 * on to build a payment request.
	 */
	private int type;
	/**
	 * Chosen amount, set by onClick before each order and read by both the worker thread and
	 * parseZheStatus.
	 */
	private int money;

	private IpaynowPlugin mIpaynowplugin;// sdk核心类
	private IpaynowLoading mLoadingDialog;
	/**
	 * Filled by creatPayMessage and extended by GetMessage; the same map is reused across orders,
	 * so each new order overwrites the same keys.
	 */
	private HashMap<String, String> reqParams = new HashMap<String, String>();

	/**
	 * Binds to the Looper of the thread that creates the fragment; the worker thread in
	 * creatNewOrder posts its result here so the dialog and view work runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When isFinishing() is true, the order result is discarded after closing the loading
			// dialog.
			if (isFinishing()) {
				dialog.dismiss();
				return;
			}

			switch (msg.what) {
			case HANDLER_CREATE_ORDER:
				parseZheStatus((ZheStatus) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		context = getActivity();

		// The plugin instance is kept so GetMessage can call pay on it later, and its default
		// loading view is reused as the custom loading view for that call.
		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		mIpaynowplugin.unCkeckEnvironment();
		mLoadingDialog = mIpaynowplugin.getDefaultLoading();

		View hintLayout = view.findViewById(R.id.hintLayout);
		TextView hintTV = (TextView) hintLayout.findViewById(R.id.hintContent);
		type = getArguments().getInt("type", 4);

		if (type == 4) {
			hintLayout.setVisibility(View.VISIBLE);
			hintTV.setText(getString(R.string.recharge_weixin_txt));
		} else {
			hintLayout.setVisibility(View.GONE);
		}

		view.findViewById(R.id.money_365).setOnClickListener(this);
		view.findViewById(R.id.money_500).setOnClickListener(this);
		view.findViewById(R.id.money_30).setOnClickListener(this);
		view.findViewById(R.id.money_50).setOnClickListener(this);
		view.findViewById(R.id.money_100).setOnClickListener(this);
		view.findViewById(R.id.money_200).setOnClickListener(this);

		// Loading dialog shown by creatNewOrder and dismissed by parseZheStatus, the handler or
		// onDetach.
		dialog = new LoadDialog(getActivity(), R.style.dialog);

		RelativeLayout contactInfo = (RelativeLayout) view.findViewById(R.id.contactInfo);
		contactInfo.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View view) {
		// Each button maps to a fixed amount, e.g. money_365 sets 365; an id outside these six
		// leaves money at its previous value and still starts an order.
		switch (view.getId()) {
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
		case R.id.money_365:
			money = 365;
			break;
		case R.id.money_500:
			money = 500;
			break;
		}

		creatNewOrder();
	}

	private void creatNewOrder() {
		dialog.show();
		// The network call runs on a plain thread, and its ZheStatus result, which may be null,
		// comes back through the handler as HANDLER_CREATE_ORDER.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ZheStatus zheStatus = UserUtils.createNewPay(UserLocal.getInstance().getUser().getId(), type, money);
				handler.sendMessage(handler.obtainMessage(HANDLER_CREATE_ORDER, zheStatus));
			}
		}).start();
	}

	private void parseZheStatus(ZheStatus zheStatus) {
		// A null status is shown as a network error, and a status other than 200 shows the
		// server's own error message.
		if (zheStatus == null) {
			showToast(R.string.error_not_network);
		} else {
			if (zheStatus.getErrStatus() != 200) {
				showToast(zheStatus.getErrorMessage());
			} else {
				// Only type 4 goes on: the order number is "sc" plus the object code, e.g. code
				// 123 gives sc123, and the remark field becomes the signing key.
				if (type == 4) {
					String orderNo = "sc" + zheStatus.getObjCode();
					int paymentAmt = money;
					md5Key = zheStatus.getErrRemark();
					creatPayMessage(orderNo, paymentAmt);
					// creatPayMessage must come first, since GetMessage signs whatever reqParams
					// holds when it runs.
					new GetMessage().execute();
				}
			}
		}
		// Dismissed on every path; the payment itself carries on in GetMessage.
		dialog.dismiss();
	}

	private void creatPayMessage(String orderNo, int paymentAmt) {
		// 参数列表
		reqParams.put("funcode", "WP001");
		reqParams.put("version", "1.0.3");
		reqParams.put("appId", "YOUR_IPAYNOW_APP_ID");
		reqParams.put("mhtOrderNo", orderNo);
		reqParams.put("mhtOrderName", getString(R.string.scb));
		reqParams.put("mhtOrderType", "01");
		reqParams.put("mhtCurrencyType", "156");
		// The amount is multiplied by 100 and sent as text, e.g. picking 30 gives 3000.
		reqParams.put("mhtOrderAmt", String.valueOf(paymentAmt * 100));
		reqParams.put("mhtOrderDetail", getString(R.string.scb));
		reqParams.put("mhtOrderTimeOut", "3600");
		// Start time is the current time as 14 digits, from year down to second.
		reqParams.put("mhtOrderStartTime", String.valueOf(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())));
		reqParams.put("notifyUrl", MApplication.WebUrl + "payment/xzweixinreturn.aspx");
		reqParams.put("mhtCharset", "UTF-8");
		reqParams.put("deviceType", "01");

		reqParams.put("mhtSubAppId", "YOUR_WEIXIN_APP_ID");
		reqParams.put("mhtLimitPay", "0");
		// 1 不能用信用卡  0 任意 
		reqParams.put("mhtSignType", "MD5");
	}

	@Override
	public void onDetach() {
		dialog.dismiss();
		// Clearing queued messages stops a late order result from reaching parseZheStatus after
		// the fragment detaches.
		handler.removeCallbacksAndMessages(null);
		super.onDetach();
	}

	/**
	 * 支付结果回调接口
	 * 
	 * @param responseParams
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams responseParams) {
		String respCode = responseParams.respCode; // 商户端自行处理支付结果
		String errorCode = responseParams.errorCode;
		String respMsg = responseParams.respMsg;

		StringBuilder message = new StringBuilder();
		// Code 00 switches the activity to the success screen, 01 and 03 add the reason, and any
		// other code is shown raw; the message is shown as a toast in every case.
		if (respCode.equals("00")) {
			message.append("交易状态:成功");
			((RechargeActivity) getActivity()).goToRechargeSuccess();
		} else if (respCode.equals("02")) {
			message.append("交易状态:取消");
		} else if (respCode.equals("01")) {
			message.append("交易状态:失败");
			message.append("\n");
			message.append("错误码:").append(errorCode);
			message.append("原因:" + respMsg);
		} else if (respCode.equals("03")) {
			message.append("交易状态:未知");
			message.append("\n");
			message.append("原因:" + respMsg);
		} else {
			message.append("respCode=").append(respCode).append("\n");
			message.append("respMsg=").append(respMsg);
		}
		showToast(message.toString());
	}

	/**
	 * Joins params as key=value pairs separated by & with no trailing &, e.g. {b=2, a=1} sorted
	 * gives a=1&b=2; an empty map gives an empty string, and values are URL-encoded only when
	 * urlEncode is set.
	 */
	private static String createFormString(Map<String, String> params, boolean sortKey, boolean urlEncode) {
		// 拼接成 key=value&key=value 形式的参数串
		List<String> keys = new ArrayList<String>(params.keySet());
		if (sortKey) {
			Collections.sort(keys);
		}
		StringBuilder authInfo = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			if (urlEncode) {
				value = UrlEncodeUtils.urlEncode(value);
			}
			if (i == keys.size() - 1) {
				authInfo.append(key).append("=").append(value);
			} else {
				authInfo.append(key).append("=").append(value).append("&");
			}
		}
		return authInfo.toString();
	}

	/**
	 * 本地计算订单签名并发起支付
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String requestParamString;
			reqParams.put("payChannelType", "13");
			requestParamString = createFormString(reqParams, true, false);
			// 参数串拼接 md5Key 后做 MD5 签名
			String sign = CFun.MD5(requestParamString + "&"+ md5Key);
			requestParamString += "&mhtSignature=" + sign;
			return requestParamString;
		}

		@Override
		protected void onPostExecute(String requestParamString) {
			mLoadingDialog.dismiss();
			String mhtReserved = reqParams.get("mhtReserved");
			// Only when reqParams holds a non-empty mhtReserved is its raw text replaced by the
			// URL-encoded form, after the signature was computed on the raw text.
			if (!TextUtils.isEmpty(mhtReserved)) {
				// 对 mhtReserved 做 URLENCODE 处理
				if (requestParamString.contains(mhtReserved)) {
					requestParamString = requestParamString.replace(mhtReserved, URLEncoder.encode(mhtReserved));
				}
			}

			// Logs the full signed string, which the plugin then receives along with this fragment
			// as the result receiver, so the outcome arrives in onIpaynowTransResult.
			Log.i("TAG", requestParamString);

			// 调支付接口
			mIpaynowplugin.setCustomLoading(mLoadingDialog).setCallResultReceiver(RechargeDenominationFragmentWeiXin.this).pay(requestParamString);
		}

	}

	@Override
	public void onPluginError(Throwable throwable) {
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_denomination_weixin;
	}

}
