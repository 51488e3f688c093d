/*
 * Shows a bottom sheet with six fixed recharge amounts for one payment type and passes the user's
 * pick to the hosting context. The constructor inflates the layout, routes every amount button to
 * onClick and sizes the window. setType should come before any tap, because onClick forwards the
 * stored type together with the amount to ChooseDenomination.goToRecharge. show turns a night-mode
 * cover on or off from the saved reading settings before it displays the dialog.
 */
package com.ixrevex.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;

public class ChooseDenominationDialog extends Dialog implements View.OnClickListener{
	
	private TextView tvTitle,hintContent;
	/**
	 * Holds the payment type last passed to setType. It stays 0 if setType was never called, and
	 * onClick forwards it unchanged.
	 */
	private int type;
	private ChooseDenomination chooseDenomination;
	private RelativeLayout dnCover;
	private View hintLayout;
	private ReadSettingEntity settingEntity;
	public ChooseDenominationDialog(Context context, int theme) {
		super(context, theme);
		this.initView(context);
		
	}
	
	public ChooseDenominationDialog(Context context) {
		super(context);
		this.initView(context);
	}

	
	private void initView(Context context) {
		// The context must implement ChooseDenomination, or this cast throws ClassCastException
		// while the dialog is being built.
		chooseDenomination=(ChooseDenomination) context;
		settingEntity = new ReadSettingEntity(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.order_recharge_denomination, null);
		
		tvTitle=(TextView) dialogView.findViewById(R.id.tvTitle);
		hintLayout=dialogView.findViewById(R.id.hintLayout);
		hintContent=(TextView) hintLayout.findViewById(R.id.hintContent);
		dnCover = (RelativeLayout) dialogView.findViewById(R.id.dayNightCover);

		dialogView.findViewById(R.id.close).setOnClickListener(this);
		dialogView.findViewById(R.id.money_365).setOnClickListener(this);
		dialogView.findViewById(R.id.money_500).setOnClickListener(this);
		dialogView.findViewById(R.id.money_30).setOnClickListener(this);
		dialogView.findViewById(R.id.money_50).setOnClickListener(this);
		dialogView.findViewById(R.id.money_100).setOnClickListener(this);
		dialogView.findViewById(R.id.money_200).setOnClickListener(this);
		setContentView(dialogView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		// The window height comes from the full display: on a screen 1920 pixels high, 1920 * 0.75
		// gives 1440.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);    		
		Window window = this.getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = (int) (dm.heightPixels * 0.75f);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.popupWindowPane_bottom);
	}
	
	// type 1: Alipay, type 4: WeChat
	public void setType(int type) {
		// Any type other than 1 or 4 leaves the hint as it was inflated and passes null as the
		// title.
		this.type=type;
		String chooseType=null;
		if(type==1){
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getContext().getString(R.string.recharge_zhifubao_hint));
			chooseType=getContext().getString(R.string.recharge_zhifubao);
		}else if(type==4){
			hintLayout.setVisibility(View.VISIBLE);
			hintContent.setText(getContext().getString(R.string.recharge_zhifubao_hint));
			chooseType=getContext().getString(R.string.recharge_weixin);
		}
		tvTitle.setText(chooseType);
	}
	
	
	@Override
	public void onClick(View v) {
		// Each amount button sends the current type with a fixed amount. The dialog stays open
		// after a pick, so closing it is up to the listener or the close button.
		switch(v.getId()){
		case R.id.close:
			if(isShowing()){
				this.dismiss();
			}
			break;
		case R.id.money_365:
			chooseDenomination.goToRecharge(type,365);
			break;
		case R.id.money_500:
			chooseDenomination.goToRecharge(type,500);
			break;
		case R.id.money_30:
			chooseDenomination.goToRecharge(type,30);
			break;
		case R.id.money_50:
			chooseDenomination.goToRecharge(type,50);
			break;
		case R.id.money_100:
			chooseDenomination.goToRecharge(type,100);
			break;
		case R.id.money_200:
			chooseDenomination.goToRecharge(type,200);
			break;
		}
	}
	
	@Override
	public void show() {
		// The cover is checked on every show, so a change of night mode since the last display is
		// picked up.
		if(settingEntity.GetNightStatus()){
			dnCover.setVisibility(View.VISIBLE);
		}else{
			dnCover.setVisibility(View.GONE);
		}
		super.show();
	}

	public interface ChooseDenomination {
		void goToRecharge(int type, int money);
	}
	
}
