/*
 * Holds the WeChat app ID, key names for passing order and payment data, and the actiontype codes
 * "1" to "4" that match the actiontype values described in ZeroPay's order methods.
 */
package com.lanrorex.wxpay;

public class WxConstants
{
	/** 微信分配的APP_ID */
	public static final String APP_ID="YOUR_WX_APP_ID";
	/** PostOrder Add*/
	public static final String KEY_PAY_PAY_IDLIST="KEY_PAY_PAY_IDLIST";
	public static final String KEY_PAY_PAY_NUMLIST="KEY_PAY_PAY_NUMLIST";
	public static final String KEY_PAY_USERID="KEY_PAY_USERID";
	public static final String KEY_PAY_PAYSUM="KEY_PAY_PAYSUM";
	public static final String KEY_PAY_ACTIONTYPE="KEY_PAY_ACTIONTYPE";
	/** actiontype Code */
	public static final String KEY_PAY_ACTIONTYPE_ZHONGCHOU="1";
	public static final String KEY_PAY_ACTIONTYPE_INVITECODE="2";
	public static final String KEY_PAY_ACTIONTYPE_KILL="3";
	public static final String KEY_PAY_ACTIONTYPE_NORMAL="4";
	/** PayOrder Add*/
	public static final String KEY_PAY_PAYORDERID="KEY_PAY_PAYORDERID";

}
