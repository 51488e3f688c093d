/*
 * Stores a few user flags in their own private SharedPreferences file. The one-argument
 * constructor loads them into public fields, and the two-argument one overwrites the file with the
 * field defaults. The setters write only to the file and leave the fields unchanged, so the fields
 * go stale until readSetting runs again. getMiPushDisable and getMyShareWxGetMoneyDay read the
 * file directly.
 */
package com.ixrevex.entities;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrevex.comp.CFun;

public class UserSettingEntity {

	public static String FILENAME = "iUserSettingInfo";

	SharedPreferences settings;
	Context mContext;

	public boolean myAgreement = false;
	public int myShareWx = 0;
	public String myShareWxGetMoneyDay="";
	public boolean miPushDisable = false;
	
	public UserSettingEntity(Context context) {
		mContext = context;
		settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		readSetting();
	}
	public UserSettingEntity(Context mContext, boolean ge) {
		this.mContext=mContext;
		settings = this.mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("myagreement", myAgreement);
		ed.putInt("mysharewx", myShareWx);
		ed.putString("mysharewxgetmoneyday", myShareWxGetMoneyDay);
		ed.putBoolean("mipushdisable", miPushDisable);
		
		ed.commit();
	}
	public void readSetting() {
		myAgreement = settings.getBoolean("myagreement", false);
		myShareWx = settings.getInt("mysharewx", 0);
		myShareWxGetMoneyDay = settings.getString("mysharewxgetmoneyday", "");
		miPushDisable = settings.getBoolean("mipushdisable", false);
	}
	public void setMiPushDisable(boolean value) {
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("mipushdisable", value);
		ed.commit();
	}
	public boolean getMiPushDisable() {
		return settings.getBoolean("mipushdisable", false);
	}
	public void setMyShareWx(int value) {
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("mysharewx", value);
		ed.commit();
	}
	/**
	 * Stores the value prefixed with the CFun.GetDateDays() result by reassigning the parameter;
	 * the bare value is never stored on its own.
	 */
	public void setMyShareWxGetMoneyDay(String value){
		value = CFun.GetDateDays()+value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("mysharewxgetmoneyday", value);
		ed.commit();
		return;
	}
	/**
	 * Also refreshes the field. Returns true only when the stored string equals the current
	 * CFun.GetDateDays() result followed by "1", that is, when setMyShareWxGetMoneyDay("1") ran
	 * while GetDateDays returned the same value. An empty or older entry gives false.
	 */
	public boolean getMyShareWxGetMoneyDay() {
		myShareWxGetMoneyDay = settings.getString("mysharewxgetmoneyday", "");
        String key = CFun.GetDateDays()+"1";
		return myShareWxGetMoneyDay.equals(key);
	}
	public void setMyAgreement(boolean value) {
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("myagreement", value);
		ed.commit();
	}
}
