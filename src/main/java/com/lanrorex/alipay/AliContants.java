/*
 * Holds the merchant partner ID, seller account and RSA keys that the Alipay order-building and
 * signing code reads.
 */
package com.lanrorex.alipay;

/**
 * 支付宝配置信息
 */
public class AliContants {
	
	public static final String PARTNER = "APP_ID_PLACEHOLDER";   //商户ID

	public static final String SELLER = "APP_ID_PLACEHOLDER";	  //支付到账的支付宝账户

	public static final String RSA_PRIVATE = "APP_ID_PLACEHOLDER";// 商户私钥

	public static final String RSA_PUBLIC = "APP_ID_PLACEHOLDER";

}
