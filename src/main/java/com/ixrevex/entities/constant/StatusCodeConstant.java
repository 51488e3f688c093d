/*
 * Defines the integer status codes that ZheStatus.getErrorMessage maps to messages, plus request
 * and result codes for the login activity flow.
 */
package com.ixrevex.entities.constant;

public interface StatusCodeConstant {
	/**
	 * Interface fields are implicitly public static final, so each is a compile-time constant
	 * usable in a switch.
	 */
	public static int CODE_1 = 1;
	public static int CODE_2 = 2;
	public static int CODE_3 = 3;
	public static int CODE_4 = 4;
	public static int CODE_5 = 5;
	public static int CODE_6 = 6;
	public static int CODE_7 = 7;
	public static int CODE_8 = 8;
	public static int CODE_9 = 9;
	public static int CODE_10 = 10;
	public static int CODE_11 = 11;
	public static int CODE_12 = 12;
	public static int CODE_13 = 13;
	public static int CODE_14 = 14;
	public static int CODE_15 = 15;
	public static int CODE_16 = 16;
	public static int CODE_17 = 17;
	public static int CODE_19 = 19;
	public static int CODE_20 = 20;
	public static int CODE_27 = 27;
	public static int CODE_33 = 33;
	//数据库错误
	public static int CODE_50 = 50;
	//无数据
	public static int CODE_101 = 101;
	public static int CODE_SUCCESS = 200;
	//未知错误
	public static int CODE_UNKNOWN = 100;
	public static int DOWN_ERROR_VIP = 501;
	//网络异常
	public static int NETWORK_ERROR = 502;
	public static int DOWN_ERROR_FREEBOOK = 503;

	/**
	 * Codes 51 and 34 to 36 have no case in getErrorMessage, so they show errRemark or the generic
	 * fallback.
	 */
	public static int CODE_51 = 51;
	public static int CODE_PARAMERROR = 34;
	public static int BATCHBOOKING_NOENOUGHCHAPTER = 35;
	public static int CODE_BOOKED = 36;
	//表示请求登录的requestCode
    public static final int LOGIN_REQUEST_CODE = 101;  
    //回传resultCode之登录成功
    public static final int LOGIN_RESULT_CODE = 102;
    
}
