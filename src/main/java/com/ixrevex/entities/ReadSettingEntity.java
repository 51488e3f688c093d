/*
 * Keeps the reader's display and behaviour settings in one private SharedPreferences file, and
 * mirrors each value in a public or private field. The one-argument constructor loads stored
 * values over the field defaults through readSetting. The two-argument constructor writes the
 * defaults back to the file without reading it, using larger values on screens wider than 1000 px.
 * Each setter updates its field and commits that key at once, so another instance sees the change
 * only after it calls readSetting or a method that reads the file directly. Several integers are
 * stored as strings and parsed when read.
 */
package com.ixrevex.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrevex.R;

public class ReadSettingEntity {
	/**
	 * Name of the preferences file used by both constructors and by GetNightStatus; changing it
	 * leaves values saved under the old name unread.
	 */
	public static String FILENAME = "iReadSetting";

	/**
	 * Kept so GetNightStatus can reopen the preferences file; every other method goes through
	 * settings.
	 */
	Context mContext;
	SharedPreferences settings;
	
	public boolean isNightMode = false;
	public boolean myAgreement = false;
	public static int NIGHT_BRIGHTNESS = 1;

	/**
	 * Default body text size, replaced by readSetting with the stored value or recomputed by
	 * setFontSizeStep.
	 */
	public int fontSize = 42;
	/**
	 * fontSizeStart, fontSizeStepMin, fontSizeStepMax and fontSizeEachStep only feed the formula
	 * in setFontSizeStep; this class never writes them to the file.
	 */
	public int fontSizeStart = 22;
	public int fontSizeStep = 6;
	public int fontSizeStepMin=1;
	public int fontSizeStepMax=15;
	public int fontSizeEachStep=5;
	public int textColor = Color.rgb(58, 53, 41);// #3A3529
	public int marginWidth = 38;
	public int marginTop = 80;
	public int marginBottom = 80;
	public int topInfoMarginTop = 30;
	public int verticalSpacing = 15;
	/**
	 * Holds a color resource id, not a color value, so it must be resolved through resources
	 * before drawing; the id itself is what gets saved and restored.
	 */
	public int backgroudImage = R.color.read_bg3;
	private int infoFontSize = 20;

	public int infoTextColor = Color.rgb(58, 53, 41);
	/**
	 * -1 is both the starting value and the fallback readSetting uses when no brightness is
	 * stored, because it passes getBrightness() as the default.
	 */
	private int brightness = -1;
	private int emptyLineHeight = 20;
	/**
	 * changePage, autoPlayTime, autoCheckNewVersion, autoDownLoadCount, screenOffTime and
	 * batteryDisplay are ints stored as strings. readSetting reads them with getString and
	 * Integer.parseInt, so a non-numeric stored string throws NumberFormatException. Storing one
	 * of them with putInt would make getString throw ClassCastException.
	 */
	private int changePage = 1;
	private int shelf_sort = 0;
	/**
	 * These boxed Booleans, and volumekey, go to putBoolean, which takes a primitive; passing null
	 * to their setters throws NullPointerException on unboxing.
	 */
	private Boolean showfullscreen = true;
	private Boolean disableLight = true;
	private Boolean continueread = false;
	private int screenOffTime = -1;
	private int shelfDisplay = 1;
	private Boolean volumekey = true;
	// 自动阅读使用
	private int autoPlayTime = 5;

	private int autoCheckNewVersion = 1;
	private int autoDownLoadCount = 2;
	
	public int batteryDisplay = 0;
	
	private String fontType = "default";

	/**
	 * Any key missing from the file keeps the field initializer's value, because readSetting
	 * passes the current fields as fallbacks; isNightMode and myAgreement are the exception and
	 * fall back to false.
	 */
	public ReadSettingEntity(Context context){
		mContext=context;
		settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		readSetting();
	}
	/**
	 * Resets the file to defaults. Every key listed below is overwritten in one commit, and
	 * readSetting is not called, so the fields hold defaults rather than stored values. The isget
	 * flag only selects this overload. infoFontSize and shelfDisplay are not written, so earlier
	 * values under those keys survive.
	 */
	public ReadSettingEntity(Context context,boolean isget){
		mContext=context;
		DisplayMetrics metrics = new DisplayMetrics();  
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    windowManager.getDefaultDisplay().getMetrics(metrics);  
	    // Example: a width of 1080 px takes the larger values below, while 720 px keeps the field
	    // defaults.
	    int width = metrics.widthPixels;
	    if(width>1000){ //高分辨率
	    	fontSize = 52;
	    	verticalSpacing = 26;
	    	marginWidth = 50;
	    	topInfoMarginTop = 50;
	    	marginTop = 120;
	    	marginBottom = 120;
	    }
		settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("isnightmode", isNightMode);
		ed.putBoolean("myagreement", myAgreement);
		ed.putInt("backgroudimage", backgroudImage);
		ed.putInt("verticalSpacing", verticalSpacing);
		ed.putInt("fontSize", fontSize);
		ed.putInt("fontSizeStep", fontSizeStep);
		ed.putInt("textColor", textColor);
		ed.putInt("infoTextColor", infoTextColor);
		ed.putInt("marginWidth", marginWidth);
		ed.putInt("marginTop", marginTop);
		ed.putInt("topInfoMarginTop", topInfoMarginTop);
		ed.putInt("marginBottom", marginBottom);
		ed.putInt("brightness", brightness);
		ed.putString("fontType", fontType);
		ed.putString("changePage", Integer.toString(changePage));
		ed.putString("autoDownLoadCount",Integer.toString(autoDownLoadCount));
		ed.putString("autoCheckNewVersion",Integer.toString(autoCheckNewVersion));
		ed.putString("autoPlayTime",Integer.toString(autoPlayTime));
		ed.putBoolean("volumekey", volumekey);
		ed.putString("screenOffTime",Integer.toString(screenOffTime));
		ed.putBoolean("disableLight", disableLight);
		ed.putBoolean("showfullscreen", showfullscreen);
		ed.putBoolean("continueread", continueread);
		ed.putInt("shelf_sort", shelf_sort);
		ed.putInt("emptyLineHeight", emptyLineHeight);
		ed.putString("batteryDisplay", Integer.toString(batteryDisplay));
		
		// commit writes synchronously on the calling thread; its boolean result is ignored here
		// and in every setter.
		ed.commit();
	}
	/**
	 * Refreshes the fields from the file. The last steps call setAutoDownLoadCount and
	 * setVolumekey instead of assigning, so each load also commits those two keys back to the
	 * file.
	 */
	public void readSetting() {
		isNightMode = settings.getBoolean("isnightmode", false);
		myAgreement = settings.getBoolean("myagreement", false);
		backgroudImage = settings.getInt("backgroudimage", backgroudImage);
		fontSize = settings.getInt("fontSize", fontSize);
		fontSizeStep = settings.getInt("fontSizeStep", fontSizeStep);
		textColor = settings.getInt("textColor", textColor);
		marginWidth = settings.getInt("marginWidth", marginWidth);
		marginTop = settings.getInt("marginTop", marginTop);
		topInfoMarginTop = settings.getInt("topInfoMarginTop", topInfoMarginTop);
		marginBottom = settings.getInt("marginBottom", marginBottom);
		verticalSpacing = settings.getInt("verticalSpacing", verticalSpacing);
		infoFontSize = settings.getInt("infoFontSize", infoFontSize);
		infoTextColor = settings.getInt("infoTextColor", infoTextColor);
		autoPlayTime = Integer.parseInt(settings.getString("autoPlayTime",Integer.toString(autoPlayTime)));
		// getBrightness() returns the current field, so a missing key leaves brightness unchanged
		// (-1 on a fresh instance).
		brightness = settings.getInt("brightness", getBrightness());
		emptyLineHeight= settings.getInt("emptyLineHeight", emptyLineHeight);
		shelf_sort= settings.getInt("shelf_sort", shelf_sort);
		shelfDisplay = settings.getInt("shelfDisplay", shelfDisplay);
		disableLight= settings.getBoolean("disableLight", disableLight);
		continueread= settings.getBoolean("continueread", continueread);
		showfullscreen= settings.getBoolean("showfullscreen", showfullscreen);
		fontType= settings.getString("fontType", fontType);
		changePage = Integer.parseInt(settings.getString("changePage",Integer.toString(changePage)));	
		batteryDisplay = Integer.parseInt(settings.getString("batteryDisplay",Integer.toString(batteryDisplay)));	

		autoCheckNewVersion=Integer.parseInt(settings.getString("autoCheckNewVersion",Integer.toString(autoCheckNewVersion)));
		setAutoDownLoadCount(Integer.parseInt(settings.getString("autoDownLoadCount",Integer.toString(getAutoDownLoadCount()))));
		screenOffTime=Integer.parseInt(settings.getString("screenOffTime",Integer.toString(screenOffTime)));
		setVolumekey(settings.getBoolean("volumekey", getVolumekey()));
	}
	/**
	 * Turns night mode on. The current colors are reread from the file and copied to backup keys
	 * ending in 1 before anything changes, so setNightOff can restore them. With iscolor true only
	 * the flag changes. A second call while night mode is already on copies the colors stored at
	 * that moment into the backups.
	 */
	public void setNightOn(boolean iscolor){
		SharedPreferences.Editor ed = settings.edit();
		backgroudImage = settings.getInt("backgroudimage", backgroudImage);
		textColor = settings.getInt("textColor", textColor);
		infoTextColor = settings.getInt("infoTextColor", infoTextColor);
		// The backup key 'backgroudImage1' has a capital I, unlike the live key 'backgroudimage';
		// setNightOff reads the same spelling.
		ed.putInt("backgroudImage1", backgroudImage);
		ed.putInt("textColor1", textColor);
		ed.putInt("infoTextColor1", infoTextColor);
		isNightMode = true;
		ed.putBoolean("isnightmode", isNightMode);
		ed.commit();
		//设置背景
		if(!iscolor){
			// Background becomes a color resource id and both text colors an opaque ARGB value;
			// each setter commits separately, so this is three more writes.
			setBackgroudImage(R.color.read_bg5);
			setTextColor(0xff949294);
			setInfoTextColor(0xff949294);
		}
	}
	/**
	 * Clears the flag. When iscolor is false it restores the colors saved by setNightOn, and if no
	 * backup exists the current values stay, since they are the fallbacks.
	 */
	public void setNightOff(boolean iscolor){
		isNightMode = false;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("isnightmode", isNightMode);
		ed.commit();
		if(!iscolor){
			setBackgroudImage(settings.getInt("backgroudImage1", backgroudImage));
			setTextColor(settings.getInt("textColor1", textColor));
			setInfoTextColor(settings.getInt("infoTextColor1", infoTextColor));
		}
	}
	public void setMyAgreement(boolean value){
		myAgreement = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("myagreement", value);
		ed.commit();
	}
	public int getVerticalSpacing(){
		return verticalSpacing;
	}
	public void setVerticalSpacing(int value){
		verticalSpacing = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("verticalSpacing", verticalSpacing);
		ed.commit();
	}
	public int getBackgroudImage(){
		return backgroudImage;
	}
	public void setBackgroudImage(int value){
		backgroudImage = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("backgroudimage",backgroudImage);
		ed.commit();
	}
	public int getFontSize(){
		return fontSize;
	}
	/**
	 * Clamps the step to fontSizeStepMin..fontSizeStepMax and derives fontSize = fontSizeStart +
	 * step * fontSizeEachStep, then stores both. With the defaults: step 4 gives 22 + 20 = 42;
	 * step 0 becomes 1 and gives 27; step 20 becomes 15 and gives 97.
	 */
	public void setFontSizeStep(int value){
		fontSizeStep = value;
		if(fontSizeStep<fontSizeStepMin){
			fontSizeStep=fontSizeStepMin;
		}else if(fontSizeStep>fontSizeStepMax){
			fontSizeStep=fontSizeStepMax;
		}
		fontSize = fontSizeStart+(fontSizeStep*fontSizeEachStep);
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("fontSize", fontSize);
		ed.putInt("fontSizeStep", fontSizeStep);
		ed.commit();
	}
	public int getTextColor(){
		return textColor;
	}
	public void setTextColor(int value){
		textColor = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("textColor", textColor);
		ed.commit();
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public void setMarginWidth(int value) {
		marginWidth = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("marginWidth", marginWidth);
		ed.commit();
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginTop(int value) {
		marginTop = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("marginTop", marginTop);
		ed.commit();
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginBottom(int value) {
		marginBottom = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("marginBottom", marginBottom);
		ed.commit();
	}


	public int getInfoFontSize(){
		return infoFontSize;
	}
	public int getTopInfoMarginTop(){
		return topInfoMarginTop;
	}
	public void setInfoFontSize(int value){
		infoFontSize = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("infoFontSize", infoFontSize);
		ed.commit();
	}
	public int getInfoTextColor(){
		return infoTextColor;
	}
	public void setInfoTextColor(int value){
		infoTextColor = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("infoTextColor", infoTextColor);
		ed.commit();
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int value) {
		brightness = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("brightness", brightness);
		ed.commit();
	}
	public int getEmptyLineHeight(){
		// Computed from fontSize, not from the emptyLineHeight field: half the font size rounded
		// down, e.g. 42 >> 1 = 21 and 53 >> 1 = 26.
		return fontSize>>1;
	}
	public void setEmptyLineHeight(int value){
		emptyLineHeight=value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("emptyLineHeight", emptyLineHeight);
		ed.commit();
	}
	public int getChangePage(){
		return changePage;
	}
	public void setChangePage(int value){
		changePage=value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("changePage", Integer.toString(changePage));
		ed.commit();
	}
	public int getShelfSort(){
		return shelf_sort;
	}
	public void setShelfSort(int value){
		shelf_sort=value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("shelf_sort", shelf_sort);
		ed.commit();
	}
	public Boolean getDisableLight(){
		return disableLight;
	}
	public void setDisableLight(Boolean value){
		disableLight=value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("disableLight", disableLight);
		ed.commit();
	}
	public Boolean getContinueread(){
		return continueread;
	}
	public void setContinueread(Boolean value){
		continueread=value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("continueread", continueread);
		ed.commit();
	}

	public int getScreenOffTime() {
		return screenOffTime;
	}

	public void setScreenOffTime(int screenOffTime) {
		this.screenOffTime = screenOffTime;
	    SharedPreferences.Editor ed = settings.edit();
		ed.putString("screenOffTime",Integer.toString(screenOffTime));
		ed.commit();
	}
	public int getShelfDisplay() {
		return shelfDisplay;
	}
	public void setShelfDisplay(int shelfDisplay) {
		this.shelfDisplay = shelfDisplay;
		SharedPreferences.Editor ed = settings.edit();
		ed.putInt("shelfDisplay",shelfDisplay);
		ed.commit();
	}

	public Boolean getVolumekey() {
		return volumekey;
	}

	public void setVolumekey(Boolean volumekey) {
		this.volumekey = volumekey;
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("volumekey", volumekey);
		ed.commit();
	}
	public int getAutoPlayTime() {
		return autoPlayTime;
	}
	/**
	 * Reads the file instead of the field, so it sees a value committed by another instance; the
	 * field is used only when the key is absent.
	 */
	public int getAutoPlayRealTime(){
		return Integer.parseInt(settings.getString("autoPlayTime",Integer.toString(autoPlayTime)));
	}
	public void setAutoPlayTime(int autoPlayTime) {
		this.autoPlayTime = autoPlayTime;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("autoPlayTime",Integer.toString(autoPlayTime));
		ed.commit();
	}
	public int getAutoCheckNewVersion() {
		return autoCheckNewVersion;
	}

	public void setAutoCheckNewVersion(int autoCheckNewVersion) {
		this.autoCheckNewVersion = autoCheckNewVersion;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("autoCheckNewVersion",Integer.toString(autoCheckNewVersion));
		ed.commit();
	}

	public int getAutoDownLoadCount() {
		return autoDownLoadCount;
	}

	public void setAutoDownLoadCount(int autoDownLoadCount) {
		this.autoDownLoadCount = autoDownLoadCount;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("autoDownLoadCount",Integer.toString(autoDownLoadCount));
		ed.commit();
	}
	public String getFontType() {
		return fontType;
	}
	public void setFontType(String type) {
		fontType=type;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("fontType", fontType);
		ed.commit();
	}
	public Boolean getShowfullscreen() {
		return showfullscreen;
	}
	public void setShowfullscreen(Boolean showfullscreen) {
		this.showfullscreen = showfullscreen;
	    SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("showfullscreen", showfullscreen);
		ed.commit();
	}
	
	
	public int getBatteryDisplay(){
		return batteryDisplay;
		
	}
	
	/**
	 * Returns the cached flag; GetNightStatus reads the file instead.
	 */
	public boolean  IsOnNightMode(){
		return isNightMode;
	}
	
	public void setBatteryDisplay(int value){
		this.batteryDisplay = value;
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("batteryDisplay",Integer.toString(batteryDisplay));
		ed.commit();
	}
	/**
	 * Reopens the preferences file and replaces settings before reading, so it reflects a flag
	 * committed by any instance; isNightMode is not updated.
	 */
	public  boolean GetNightStatus(){
		 settings = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		 return settings.getBoolean("isnightmode", false);
		
	}
}
