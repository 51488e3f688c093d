/*
 * Dialog announcing the number of vouchers received. The constructor fills in the amount and
 * routes both buttons to the host listener, and setMoney can replace the amount later.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrevex.R;

/*
 * 领取福利成功：显示获得的代金券数，可查看代金券记录
 * */
public class Dialog_welfare extends Dialog {

	private TextView tvMessage;

	public Dialog_welfare(Context context, int money, View.OnClickListener listener) {
		super(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_welfare, null);
		tvMessage = (TextView) v.findViewById(R.id.tvMessage);
		v.findViewById(R.id.btn_ok).setOnClickListener(listener);
		v.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		setContentView(v);
		setCancelable(true);
		// The back key closes the dialog; touching outside does not.
		setCanceledOnTouchOutside(false);
		setMoney(money);
	}

	//获得的代金券数
	public void setMoney(int money) {
		// Builds the text from the welfare_get format string, whose placeholder receives an int.
		tvMessage.setText(getContext().getString(R.string.welfare_get, money));
	}
}
