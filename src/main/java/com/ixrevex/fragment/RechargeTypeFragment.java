/*
 * Shows the choice of recharge method: two radio buttons labelled from HTML string resources, a
 * hint and the contact block. Picking one calls RechargeActivity.goToRechargeDenomination with a
 * type code, 1 for rbZhiFuBao and 4 for rbXianZaiWeiXin. The value 4 is the type that the
 * denomination fragment checks before it shows its hint and builds a payment request.
 */
package com.ixrevex.fragment;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.RechargeActivity;

public class RechargeTypeFragment extends StatefulFragment {

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		RadioButton rbZhiFuBao = (RadioButton) view.findViewById(R.id.rbZhiFuBao);
		rbZhiFuBao.setText(Html.fromHtml(getActivity().getString(R.string.recharge_zhifubao_txt)));
		rbZhiFuBao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((RechargeActivity) getActivity()).goToRechargeDenomination(1);
			}
		});

		RadioButton rbXianZaiWeiXin = (RadioButton) view.findViewById(R.id.rbXianZaiWeiXin);
		rbXianZaiWeiXin.setText(Html.fromHtml(getString(R.string.recharge_weixin_txt)));
		rbXianZaiWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((RechargeActivity) getActivity()).goToRechargeDenomination(4);
			}
		});

		TextView hintContent = (TextView) view.findViewById(R.id.hintContent);
		hintContent.setText(getString(R.string.choose_recharge_type_hint));

		// The contact block is made visible here, as on the denomination screen.
		RelativeLayout contactInfo = (RelativeLayout) view.findViewById(R.id.contactInfo);
		contactInfo.setVisibility(View.VISIBLE);
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_recharge_type;
	}

}
